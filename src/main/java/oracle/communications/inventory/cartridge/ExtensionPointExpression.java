/*
 * Exposes the dependencies an extension point expression declares, reading them may fail.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.Collection;

public interface ExtensionPointExpression 
{
  public Collection<ExtensionPointDependency> getDependencies() throws IOException;

}
