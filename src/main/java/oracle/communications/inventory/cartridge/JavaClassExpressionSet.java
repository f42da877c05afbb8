/*
 * Expands to a set of class expressions; expansion may throw IOException.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.Set;

public interface JavaClassExpressionSet {
    // API
    Set<JavaClassExpression> getJavaClasses() 
    throws IOException;
}
