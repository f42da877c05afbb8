/*
 * Marker type for deployment work items; it declares no methods.
 */
package oracle.communications.inventory.cartridge.deploy;

public interface Task {

}
