/*
 * Contract for removing one cartridge's extension-point expression from a deployment environment,
 * and for telling whether that expression requires an application redeploy; both may fail with
 * IOException.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.IOException;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

public
interface ExtensionPointUninstaller
{
  public void uninstallExtensionPoint
    (CartridgeKey cartKey,
     ExtensionPointExpression epe,
     ExtensionPointDeploymentEnvironment env) throws IOException; 

  public boolean requiresAppRedeploy (ExtensionPointExpression epe,
                                      ExtensionPointDeploymentEnvironment environment) 
      throws IOException;
}
