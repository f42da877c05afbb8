/*
 * Declares a dependency on one Java class by its name, and equals another such dependency exactly
 * when the class names match.
 */
package oracle.communications.inventory.cartridge;

import java.io.Serializable;

/**
 * Represents a Java class resource dependency.
 */
public class JavaClassEPDependency
implements ExtensionPointDependency, Serializable {
    // constructors and initialization
    public JavaClassEPDependency(
            String className) {
        // className must not be null once the object is compared, hashed or used as a key, since
        // equals and hashCode call it directly.
        this.className = className;
    }

    // API
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JavaClassEPDependency)) {
            return false;
        }
        JavaClassEPDependency that = (JavaClassEPDependency)obj;
        if (!this.className.equals(that.className)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.className.hashCode();
    }

    @Override
    public String toString() {
        // Prints the runtime class name, so a subclass shows its own type.
        return "<" + getClass().getName() + " " + this.className + ">";
    }

    // implementation methods and classes

    // instance variable declarations
    public String className;
}
