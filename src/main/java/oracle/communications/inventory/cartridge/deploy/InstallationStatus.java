/*
 * Marker interface, with no methods, for the outcome of an installation.
 */
package oracle.communications.inventory.cartridge.deploy;

public interface InstallationStatus {
}
