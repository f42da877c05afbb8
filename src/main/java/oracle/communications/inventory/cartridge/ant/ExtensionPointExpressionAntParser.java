/*
 * Contract for nested Ant elements that turn their attributes into extension-point expressions;
 * building them may read files.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.IOException;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ExtensionPointExpression;

public interface ExtensionPointExpressionAntParser {
    public Collection<ExtensionPointExpression> getExtensionPointExpressions()
        throws IOException;
}
