/*
 * Serializable installation status that keeps, in a public field, the Throwable behind a failed
 * installation.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;

public class InstallationFailedInstallationStatus implements InstallationStatus, Serializable {
   public Throwable throwable;

   public InstallationFailedInstallationStatus(Throwable e) {
      throwable = e;
   }
}
