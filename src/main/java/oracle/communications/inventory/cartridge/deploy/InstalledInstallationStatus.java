/*
 * Serializable status with no state that signals a successful installation.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;

public class InstalledInstallationStatus implements InstallationStatus, Serializable {
}
