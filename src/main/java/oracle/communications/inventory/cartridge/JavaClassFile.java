/*
 * Names a compiled class by where its class-file bytes live. getClassName opens the content afresh
 * on every call, parses it with Util.getClassName and closes the stream even when parsing fails.
 * Equality and hash code go by the content location alone. Because toString also parses the
 * content, printing one performs I/O.
 */
package oracle.communications.inventory.cartridge;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

public class JavaClassFile
implements JavaClassExpression, Serializable {
    // constructors and initialization
    public JavaClassFile(
            ContentLocation contentLocation) {
        this.contentLocation = contentLocation;
    }

    // API
    @Override
    public String getClassName()
    throws IOException {
        DataInputStream in = new DataInputStream(this.contentLocation.getContent());
        try {
            return Util.getClassName(in);
        } finally {
            in.close();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JavaClassFile)) {
            return false;
        }
        JavaClassFile that = (JavaClassFile)obj;
        if (!this.contentLocation.equals(that.contentLocation)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.contentLocation.hashCode();
    }

    @Override
    public String toString() {
        String className;
        try {
            className = getClassName();
        } catch (IOException iox) {
            // Read or parse failures are swallowed so that toString never throws IOException; this
            // marker text is printed in place of the name.
            className = ".UNKNOWN.";
        }
        return "<" + getClass().getName() + " " + className + ">";
    }

    // implementation methods and classes

    // instance variable declarations
    public ContentLocation contentLocation;
}
