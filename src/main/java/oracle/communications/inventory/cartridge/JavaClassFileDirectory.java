/*
 * Refers to a directory of class files by its File. Listing its classes is not implemented, and
 * getJavaClasses throws UnsupportedOperationException. Util.getDependencies reduces the directory
 * to a library dependency named by its last path element. Equality, hash code and toString depend
 * only on the directory.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

public class JavaClassFileDirectory
implements JavaClassExpressionSet, Serializable {
    // constructors and initialization
    public JavaClassFileDirectory(
            File directory) {
        this.directory = directory;
    }

    // API
    @Override
    public Set<JavaClassExpression> getJavaClasses()
    throws IOException {
        // TBC if/when a use case appears.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JavaClassFileDirectory)) {
            return false;
        }
        JavaClassFileDirectory that = (JavaClassFileDirectory)obj;
        // Precondition: directory must be non-null, as equals and hashCode call it without a
        // check.
        if (!this.directory.equals(that.directory)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.directory.hashCode();
    }

    @Override
    public String toString() {
        return "<" + getClass().getName() + " " + this.directory + ">";
    }

    // implementation methods and classes

    // instance variable declarations
    public File directory;
}
