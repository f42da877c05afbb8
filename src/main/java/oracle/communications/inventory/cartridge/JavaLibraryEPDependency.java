/*
 * Records a dependency on a Java library by name alone; two instances are equal, and hash alike,
 * exactly when their names are equal. Util.getDependencies builds these from the last name
 * component of an archive or directory. Libraries at different paths with the same final name
 * therefore compare as equal.
 */
package oracle.communications.inventory.cartridge;

import java.io.Serializable;

/**
 * Represents a Java library resource dependency.
 */
public class JavaLibraryEPDependency
implements ExtensionPointDependency, Serializable {
    // constructors and initialization
    public JavaLibraryEPDependency(
            String libName) {
        this.libName = libName;
    }

    // API
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JavaLibraryEPDependency)) {
            return false;
        }
        JavaLibraryEPDependency that = (JavaLibraryEPDependency)obj;
        if (!this.libName.equals(that.libName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.libName.hashCode();
    }

    @Override
    public String toString() {
        return "<" + getClass().getName() + " " + this.libName + ">";
    }

    // implementation methods and classes

    // instance variable declarations
    public String libName;
}
