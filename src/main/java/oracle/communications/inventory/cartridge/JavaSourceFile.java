/*
 * Pairs a Java class name with the source file that defines it, and reports the name through
 * getClassName. Two instances are equal only when both the name and the file are equal, so the
 * same class from another file is a distinct expression.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.Serializable;

/**
 * A Java class given by its name and the source file that defines it.
 */
public class JavaSourceFile
implements JavaClassExpression, Serializable {
    // constructors and initialization
    public JavaSourceFile(
            String className,
            File source) {
        // Neither field may be null when an instance is compared or hashed.
        this.className = className;
        this.source = source;
    }

    // API
    @Override
    public String getClassName() {
        return this.className;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JavaSourceFile)) {
            return false;
        }
        JavaSourceFile that = (JavaSourceFile)obj;
        if (!this.className.equals(that.className)) {
            return false;
        }
        if (!this.source.equals(that.source)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // File equality and hash compare abstract pathnames, not the file's contents.
        return this.className.hashCode() ^ this.source.hashCode();
    }

    @Override
    public String toString() {
        return "<" + getClass().getName() + " " + this.className + " " + this.source + ">";
    }

    // instance variable declarations
    public String className;
    public File source;
}
