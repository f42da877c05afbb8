package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;

/**
 * Signifies that a module of a cartridge is awaiting an external action.
 *
 */
public class AwaitingExternalActionInstallationStatus implements InstallationStatus, Serializable {
}
