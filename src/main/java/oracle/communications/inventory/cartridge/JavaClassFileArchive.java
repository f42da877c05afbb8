/*
 * Refers to a Java library by its file. Expanding it into class expressions is not implemented and
 * throws UnsupportedOperationException. Util.getDependencies therefore uses only the file's name,
 * turning it into a library dependency. Equality, hash code and toString all go by the file.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

public class JavaClassFileArchive
implements JavaClassExpressionSet, Serializable {
    // constructors and initialization
    public JavaClassFileArchive(
            File lib) {
        this.lib = lib;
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
        if (!(obj instanceof JavaClassFileArchive)) {
            return false;
        }
        JavaClassFileArchive that = (JavaClassFileArchive)obj;
        // Precondition: lib must be non-null, because equals and hashCode dereference it directly.
        if (!this.lib.equals(that.lib)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.lib.hashCode();
    }

    @Override
    public String toString() {
        return "<" + getClass().getName() + " " + this.lib + ">";
    }

    // implementation methods and classes

    // instance variable declarations
    public File lib;
}
