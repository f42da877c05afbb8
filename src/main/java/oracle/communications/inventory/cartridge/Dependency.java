package oracle.communications.inventory.cartridge;

/**
 * Marker type with no members, extended by ExtensionPointDependency.
 */
public interface Dependency {

}
