/*
 * Deploys an extension point expression for a cartridge key in a deployment environment, and
 * reports whether that expression needs the application redeployed.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;

public interface ExtensionPointDeployer {

    public void deployExtensionPoint(CartridgeKey cartridgeKey,
			ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment environment)
			throws IOException;
	
	public boolean requiresAppRedeploy(ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment environment) throws IOException;
}
