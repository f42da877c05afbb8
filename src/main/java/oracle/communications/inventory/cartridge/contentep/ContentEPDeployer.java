/*
 * Deploys a content expression according to its realm. Enterprise-application content is placed
 * into the application at once. Product-home content is both recorded as a task under the
 * cartridge key and placed into the product home. deployExtensionPoint ignores content of any
 * other realm, yet requiresAppRedeploy still reports true for it.
 */
package oracle.communications.inventory.cartridge.contentep;

import java.io.IOException;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.deploy.PlaceContentTask;

/**
 * A ContentEP deployer
 */
public class ContentEPDeployer implements ExtensionPointDeployer {

    /* (non-Javadoc)
     * @see oracle.communications.inventory.cartridge.ExtensionPointDeployer#deployExtensionPoint(oracle.communications.inventory.cartridge.CartridgeKey, oracle.communications.inventory.cartridge.ExtensionPointExpression, oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment)
     */
    public void deployExtensionPoint(CartridgeKey cartridgeKey,
            ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env)
            throws IOException {

        AbstractContentEPExpression cepe = (AbstractContentEPExpression) epe;

        if (cepe.realm
                .equals(AbstractContentEPExpression.ENTERPRISE_APPLICATION_REALM)) {
            env.placeApplication(cepe.content, cepe.path);
        } else if (cepe.realm
                .equals(AbstractContentEPExpression.PRODUCT_HOME_REALM)) {

            // The task is registered before placement, and placement reads the content and path
            // back from the task rather than from the expression.
            PlaceContentTask placeContentTask = new PlaceContentTask(
                    cepe.content, cepe.path, cepe.realm);
            env.addTask(cartridgeKey, placeContentTask);
            env.placeProductHome(placeContentTask.content, placeContentTask.path);
        }
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.cartridge.ExtensionPointDeployer#requiresAppRedeploy(oracle.communications.inventory.cartridge.ExtensionPointExpression, oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment)
     */
    public boolean requiresAppRedeploy(ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment env) throws IOException {

        AbstractContentEPExpression cepe = (AbstractContentEPExpression) epe;

        // Only product-home content avoids an application redeploy; the enterprise realm and any
        // unrecognised realm return true.
        return !cepe.realm
                .equals(AbstractContentEPExpression.PRODUCT_HOME_REALM);
    }

}
