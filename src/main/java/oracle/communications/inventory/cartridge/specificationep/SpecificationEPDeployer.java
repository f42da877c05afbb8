package oracle.communications.inventory.cartridge.specificationep;

import java.io.IOException;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.deploy.IngestTask;

/**
 * A SpecificationEPDeployer instance handles extension point deployment for
 * extension points identified by {@link ExtensionPointExpression} instances
 * of type {@link AbstractSpecificationEPExpression}.
 */
public class SpecificationEPDeployer
        implements ExtensionPointDeployer {

    /**
     * Creates an instance.
     */
    public SpecificationEPDeployer() {
    }

    /**
     * Adds an ingest task for the specification extension XML content.
     *
     * @param cartridgeKey
     * @param epe
     * @param env
     * @throws IOException
     */
    @Override
    public void deployExtensionPoint(CartridgeKey cartridgeKey,
            ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment env)
            throws IOException {
        // Any other expression type fails here with ClassCastException.
        final AbstractSpecificationEPExpression sepe = (AbstractSpecificationEPExpression) epe;
        // Same flag as in bundling: true only when the system property is "true", ignoring case.
        boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
        // Deployment only queues an ingest task under this cartridge key. Nothing is ingested
        // during this call.
        env.addTask(cartridgeKey, new IngestTask(sepe.extentXMLContent, sepe.oid, overwrite));
    }

    /**
     * Returns {@code false}.
     * 
     * @param epe
     * @param env
     * @return {@code false}
     * @throws IOException
     */
    @Override
    public boolean requiresAppRedeploy(ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment env)
            throws IOException {
        // Unlike the message mapping deployer, this never asks for an application redeploy.
        return false;
    }
}
