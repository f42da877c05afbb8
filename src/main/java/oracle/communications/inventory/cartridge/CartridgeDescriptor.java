package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

/**
 * A Cartridge Descriptor
 *
 */
public class CartridgeDescriptor implements Serializable {
    /**
     * A descriptor's identity is its name and version only; expressions and dependencies play no
     * part in equals or hashCode.
     */
    private String _name;
    private String _version;
    private Collection<ExtensionPointExpression> _epes;
    private Collection<Dependency> _explicitDeps;

    /**
     * Create a new CartridgeDescriptor.
     * @param name   The name of the descriptor.
     * @param version The version of the descripton.
     */
    public CartridgeDescriptor(String name, String version) {
        _name = name;
        _version = version;
        // Sets, so added elements that are equal collapse into one.
        _epes = new HashSet<ExtensionPointExpression>();
        _explicitDeps = new HashSet<Dependency>();
    }

    /**
     * Get the name of the Cartridge.
     * @return The name of the Cartridge.
     */
    public String getName() {
        return _name;
    }

    /**
     * Get the version of the Cartridge.
     * @return The version of the Cartridge.
     */
    public String getVersion() {
        return _version;
    }

    /**
     * Get the key of the Cartridge.
     * @return The key of the Cartridge.
     */
    public CartridgeKey getCartridgeKey() {
        return new CartridgeKey(_name, _version);
    }

    /**
     * Get the Collection of extension point expressions for the Cartridge.
     * @return Collection of extension point expressions for the Cartridge.
     */
    public Collection<ExtensionPointExpression> getExtensionPointExpressions() {
        // Returns the live set, so changes made through it change this descriptor.
        return _epes;
    }

    /**
     * Get the collection of explicit dependencies for the Cartridge.
     * @return Collection of explicit dependencies for the Cartridge.
     */
    public Collection<Dependency> getExplicitDependencies() {
        return _explicitDeps;
    }

    /**
     * Get the dependencies for the Cartridge.
     * @return Collection of Dependency for the Cartridge.
     * @throws java.io.IOException If it is not possible to get the dependencies.
     */
    public Collection<Dependency> getDependencies() throws IOException {
        // Union of the explicit dependencies and those reported by each expression. An expression
        // that returns null contributes nothing, and duplicates collapse.
        Collection<Dependency> deps = new HashSet<Dependency>();
        deps.addAll(_explicitDeps);
        for (ExtensionPointExpression epe : _epes) {
            Collection<ExtensionPointDependency> ddeps = epe.getDependencies();
            if (ddeps == null) {
                continue;
            }
            deps.addAll(ddeps);
        }
        return deps;
    }

    /**
     * Add extension points to the A Cartridge.
     * @param epes Collection of extension point expressions for the Cartridge.
     */
    public void addExtensionPointExpressions(Collection<ExtensionPointExpression> epes) {
        _epes.addAll(epes);
    }

    /**
     * Add explicit dependencies to the Cartridge.
     * @param deps Collection of Dependency.
     */
    public void addExplicitDependencies(Collection<Dependency> deps) {
        _explicitDeps.addAll(deps);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CartridgeDescriptor)) {
            return false;
        }
        CartridgeDescriptor that = (CartridgeDescriptor)o;
        // Name and version must not be null here; the constructor does not check them.
        if (!_name.equals(that._name)) {
            return false;
        }
        if (!_version.equals(that._version)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Equal descriptors get equal hashes because both fields are equal. Example: hashes 0b0101
        // and 0b0011 combine to 0b0111.
        return _name.hashCode() | _version.hashCode();
    }
}
