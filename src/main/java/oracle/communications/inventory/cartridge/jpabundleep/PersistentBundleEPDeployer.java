/*
 * Turns a JPA bundle expression into a deployment step by queuing an ingest task for its content
 * under the cartridge's key. No application redeploy is requested for this extension point.
 */
package oracle.communications.inventory.cartridge.jpabundleep;

import java.io.IOException;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.deploy.IngestPersistentBundleTask;

/**
 * An Extension Point deployer for a JPA persistent bundle Extension Point.
 * 
 */
public class PersistentBundleEPDeployer implements ExtensionPointDeployer {

	public void deployExtensionPoint(
			final CartridgeKey cartridgeKey, 
			final ExtensionPointExpression epe, 
			final ExtensionPointDeploymentEnvironment env) 
		throws IOException {
		
		final AbstractJPABundleEPExpression jbepe = (AbstractJPABundleEPExpression) epe;

		// The task is only queued here, not run. It carries the bundle location as set by the
		// bundler.
		env.addTask(cartridgeKey, new IngestPersistentBundleTask(jbepe.jdoBundleContent));
	}

	public boolean requiresAppRedeploy(
			final ExtensionPointExpression epe, 
			final ExtensionPointDeploymentEnvironment env) 
		throws IOException {
		
		// Always false, whatever the expression or environment.
		return false;
	}
}
