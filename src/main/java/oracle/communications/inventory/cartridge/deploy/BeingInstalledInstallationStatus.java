package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;

/**
 * Signifies that a module of a cartridge is being installed.
 *
 */
public class BeingInstalledInstallationStatus implements InstallationStatus, Serializable {
}
