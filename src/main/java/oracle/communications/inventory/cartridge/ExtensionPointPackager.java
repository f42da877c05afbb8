/*
 * Packages an extension point expression into a cartridge environment, returning the resulting
 * expression.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;

public interface ExtensionPointPackager 
{
  public ExtensionPointExpression packageExtensionPoint(ExtensionPointExpression epe, ExtensionPointCartridgeEnvironment destination) throws IOException;
}
