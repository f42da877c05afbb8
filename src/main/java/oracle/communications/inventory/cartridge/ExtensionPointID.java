/*
 * Marker type for extension point identifiers; it declares no members.
 */
package oracle.communications.inventory.cartridge;

public interface ExtensionPointID 
{
}
