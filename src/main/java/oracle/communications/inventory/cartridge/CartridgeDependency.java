/*
 * Holds a dependency on another cartridge as a name and version pair, with value equality so that
 * duplicates collapse in sets and maps. Either field may be null: equals treats two nulls as
 * equal, and hashCode counts a null as 0.
 */
package oracle.communications.inventory.cartridge;

import java.io.Serializable;

/**
 * Represents a dependency on another cartridge, named by its name and version.
 */
public class CartridgeDependency
implements Dependency, Serializable {
    // constructors and initialization
    public CartridgeDependency(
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
        if (!(obj instanceof CartridgeDependency)) {
            return false;
        }
        CartridgeDependency that = (CartridgeDependency)obj;
        // Null-safe match: both null counts as equal, and exactly one null does not.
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
        // XORs the two hashes; because both parts follow the same null rule as equals, equal
        // objects always hash alike.
        return (this.name == null ? 0 : this.name.hashCode()) ^
            (this.version == null ? 0 : this.version.hashCode());
    }

    @Override
    public String toString() {
        return "<" + getClass().getName() + " " + this.name + " (" + this.version + ")>";
    }

    // instance variable declarations
    public String name;
    public String version;
}
