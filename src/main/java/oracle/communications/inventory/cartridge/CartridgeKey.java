package oracle.communications.inventory.cartridge;

import java.io.Serializable;

/**
 * Identifies a cartridge by its name and version. The fields are public and may be changed in
 * place, so a key must not change while it is held in a map or a set.
 */
public class CartridgeKey
implements Serializable {
    // constructors and initialization
    public CartridgeKey(
            String name,
            String version) {
        this.name = name;
        this.version = version;
    }

    // API
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CartridgeKey)) {
            return false;
        }
        CartridgeKey that = (CartridgeKey)obj;
        if (this.name == null ? that.name != null : !this.name.equals(that.name)) {
            return false;
        }
        if (this.version == null ? that.version != null : !this.version.equals(that.version)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (this.name == null ? 0 : this.name.hashCode()) ^
            (this.version == null ? 0 : this.version.hashCode());
    }

    @Override
    public String toString() {
        return this.name + " (" + this.version + ")";
    }

    // instance variable declarations
    public String name;
    public String version;
}
