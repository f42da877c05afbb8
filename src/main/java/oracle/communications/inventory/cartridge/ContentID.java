package oracle.communications.inventory.cartridge;

/**
 * Marker interface identifying objects that specify the content itself.
 */
public interface ContentID {

}
