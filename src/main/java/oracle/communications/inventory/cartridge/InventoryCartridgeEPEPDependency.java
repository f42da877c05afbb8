package oracle.communications.inventory.cartridge;

/**
 * Represents an inventory cartridge extension point dependency.
 */
public class InventoryCartridgeEPEPDependency
implements ExtensionPointDependency {
    // constructors and initialization
    public InventoryCartridgeEPEPDependency() {
    }

    // API
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InventoryCartridgeEPEPDependency)) {
            return false;
        }
        // Note that there is no content.
        return true;
    }

    @Override
    public int hashCode() {
        // Note that there is no content.
        return 0;
    }

    // implementation methods and classes

    // instance variable declarations
}
