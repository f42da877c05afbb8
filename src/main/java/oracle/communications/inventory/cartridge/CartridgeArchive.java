package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;

/**
 * An archive which is a Cartridge.
 */
public class CartridgeArchive extends Archive {
    /**
     * Create a new CartridgeArchive.
     * @param carFile The file for the CartridgeArchive.
     * @throws java.io.IOException if there is an IO exception.
     */
    public CartridgeArchive(File carFile) throws IOException {
        // Adds no behaviour; loading, placing and committing are those of Archive.
        super(carFile);
    }
}
