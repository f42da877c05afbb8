/*
 * Deploys a rule set by queuing an ingest task for its extent XML and OID under the cartridge key.
 * The ingest itself runs later, when the environment runs its tasks. The overwrite flag comes from
 * the same system property that the bundler reads.
 */
package oracle.communications.inventory.cartridge.rulesetep;

import java.io.IOException;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.deploy.IngestTask;

public class RuleSetEPDeployer implements ExtensionPointDeployer {
	public void deployExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env) throws IOException {
		final AbstractRuleSetEPExpression sepe = (AbstractRuleSetEPExpression) epe;
		boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
		// Nothing is ingested here; the task is only added to the environment for this cartridge.
		env.addTask(cartridgeKey, new IngestTask(sepe.extentXMLContent, sepe.oid, overwrite));
	}

	public boolean requiresAppRedeploy(ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env) throws IOException {
		// Always false, so a rule-set change alone never asks for the application to be
		// redeployed.
		return false;
	}
}
