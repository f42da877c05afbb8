/*
 * Marker subtype of Dependency, with no members of its own.
 */
package oracle.communications.inventory.cartridge;

public interface ExtensionPointDependency extends Dependency {

}
