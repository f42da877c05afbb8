/*
 * Queues an ingest task for a persistent object's extent XML and oid in the deployment
 * environment, under the cartridge's key. No application redeploy is requested.
 */
package oracle.communications.inventory.cartridge.jpaobjectep;

import java.io.IOException;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.deploy.IngestTask;

/**
 * An Extension Point deployer for a JPA persistent object Extension Point.
 * 
 */
public class PersistentObjectEPDeployer implements ExtensionPointDeployer {

	public void deployExtensionPoint(
			final CartridgeKey cartridgeKey, 
			final ExtensionPointExpression epe, 
			final ExtensionPointDeploymentEnvironment env) 
		throws IOException {
		
		final AbstractJPAObjectEPExpression jepe = (AbstractJPAObjectEPExpression) epe;
		
		// Read again at each deploy from the same system property the bundler uses. It is true
		// only if that property is set to "true", ignoring case.
		boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");

		// The task is queued here, not run, with the bundled location, the oid and the overwrite
		// flag.
		env.addTask(cartridgeKey, new IngestTask(jepe.extentXMLContent, jepe.oid, overwrite));
	}

	public boolean requiresAppRedeploy(
			final ExtensionPointExpression epe, 
			final ExtensionPointDeploymentEnvironment env) 
		throws IOException {
		
		return false;
	}
}
