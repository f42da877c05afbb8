package oracle.communications.inventory.cartridge;

import java.io.IOException;

public class NoOpEPDeployer
implements ExtensionPointDeployer {
    // constructors and initialization
    public NoOpEPDeployer() {
    }

    // API
    @Override
    public void deployExtensionPoint(
            CartridgeKey cartridgeKey,
            ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment env)
    throws IOException {
        // Intentionally left blank.
    }

    @Override
    public boolean requiresAppRedeploy(
            ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment env)
    throws IOException {
        return true;
    }

    // implementation methods and classes

    // instance variable declarations
}
