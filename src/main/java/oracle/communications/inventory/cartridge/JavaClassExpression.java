/*
 * Supplies a Java class name on demand; producing it may throw IOException.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;

public interface JavaClassExpression {
    // API
    String getClassName()
    throws IOException;
}
