/*
 * Reverses ContentEPDeployer according to realm. Enterprise-application content is removed from
 * the application by its path at once. Product-home content is only queued as a removal task under
 * the cartridge key, with no direct removal made here. Other realms are left untouched.
 */
package oracle.communications.inventory.cartridge.contentep;

import java.io.IOException;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.deploy.ExtensionPointUninstaller;
import oracle.communications.inventory.cartridge.deploy.RemoveContentTask;

/**
 * A ContentEP uninstaller
 */
public class ContentEPUninstaller implements ExtensionPointUninstaller {

    /* (non-Javadoc)
     * @see oracle.communications.inventory.cartridge.deploy.ExtensionPointUninstaller#uninstallExtensionPoint(oracle.communications.inventory.cartridge.CartridgeKey, oracle.communications.inventory.cartridge.ExtensionPointExpression, oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment)
     */
    public void uninstallExtensionPoint(CartridgeKey cartridgeKey,
            ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env)
            throws IOException {

        AbstractContentEPExpression cepe = (AbstractContentEPExpression) epe;

        if (cepe.realm
                .equals(AbstractContentEPExpression.ENTERPRISE_APPLICATION_REALM)) {
            env.removeApplication(cepe.path);
        } else if (cepe.realm
                .equals(AbstractContentEPExpression.PRODUCT_HOME_REALM)) {

            // The task receives the path and realm but not the content location.
            env.addTask(cartridgeKey, new RemoveContentTask(cepe.path,
                    cepe.realm));
        }
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.cartridge.deploy.ExtensionPointUninstaller#requiresAppRedeploy(oracle.communications.inventory.cartridge.ExtensionPointExpression, oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment)
     */
    public boolean requiresAppRedeploy(ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment env) throws IOException {

        AbstractContentEPExpression cepe = (AbstractContentEPExpression) epe;

        // Follows the deployer's rule: removal redeploys the application for every realm except
        // product home, including realms that uninstallExtensionPoint ignores.
        return !cepe.realm
                .equals(AbstractContentEPExpression.PRODUCT_HOME_REALM);
    }

}
