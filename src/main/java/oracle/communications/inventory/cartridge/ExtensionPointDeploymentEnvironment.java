/*
 * Declares the environment that cartridge deployment works against: tasks and statuses are
 * recorded per cartridge key, content is placed, read or removed under the application or
 * product-home areas by path segments, and a scratch holder is offered for temporary files. The
 * three status constants are single shared instances, so identity comparison against them is
 * possible. How placed content and statuses are persisted, and when commit must be called, is left
 * to implementations.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.cartridge.deploy.AwaitingExternalActionInstallationStatus;
import oracle.communications.inventory.cartridge.deploy.BeingInstalledInstallationStatus;
import oracle.communications.inventory.cartridge.deploy.InstallationStatus;
import oracle.communications.inventory.cartridge.deploy.InstalledInstallationStatus;
import oracle.communications.inventory.cartridge.deploy.Task;

public interface ExtensionPointDeploymentEnvironment
{
  /**
   * Shared status instance for a cartridge whose installation is in progress.
   */
  public static final InstallationStatus BEING_INSTALLED_INSTALLATION_STATUS =
    new BeingInstalledInstallationStatus();
  /**
   * Shared status instance for a cartridge waiting on an action outside this environment.
   */
  public static final InstallationStatus AWAITING_EXTERNAL_ACTION_INSTALLATION_STATUS =
    new AwaitingExternalActionInstallationStatus();
  public static final InstallationStatus INSTALLED_INSTALLATION_STATUS =
    new InstalledInstallationStatus();

  public void addTask(CartridgeKey key, Task task);
  
  public FileSystemContentHolder getScratch() throws IOException;

  public void commit() throws IOException;

  public void placeApplication(ContentLocation contentLocation, List<String> path) throws IOException;

  public void removeApplication(List<String> path) throws IOException;

  public void placeProductHome(ContentLocation contentLocation, List<String> path) throws IOException;

  public void removeProductHome(List<String> path) throws IOException;

  public ContentLocation readProductHome(List<String> path) throws IOException;

  public ContentHolder getApplicationContentHolder();

  /**
   * Sets the status for one cartridge key; getCartridgeStatus returns the statuses by key.
   */
  public void setCartridgeStatus(CartridgeKey key, InstallationStatus status);

  public Map<CartridgeKey, InstallationStatus> getCartridgeStatus();
}
