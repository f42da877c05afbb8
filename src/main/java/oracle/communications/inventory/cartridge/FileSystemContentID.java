/*
 * Identifies content by a File, and equality and hash code follow that file. The file field is
 * transient, so the custom writeObject and readObject are the only way it is saved. Written to a
 * ContextualObjectOutputStream whose fileContext equals the file, it becomes null in the stream.
 * Read from a ContextualObjectInputStream, a null is restored from that stream's fileContext,
 * which lets a stream say "the context file" without repeating the path.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileSystemContentID
implements ContentID, Serializable {
    // constructors and initialization
    public FileSystemContentID(
            File file) {
        this.file = file;
    }

    // API
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileSystemContentID)) {
            return false;
        }
        FileSystemContentID that = (FileSystemContentID)obj;
        if (!this.file.equals(that.file)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.file.hashCode();
    }

    // implementation methods and classes
    private void writeObject(
            ObjectOutputStream out)
    throws IOException {
        File f = this.file;
        if ((out instanceof ContextualObjectOutputStream) &&
                this.file.equals(((ContextualObjectOutputStream)out).fileContext)) {
            f = null;
        }
        out.defaultWriteObject();
        out.writeObject(f);
    }

    private void readObject(
            ObjectInputStream in)
    throws IOException,
    ClassNotFoundException {
        in.defaultReadObject();
        this.file = (File)in.readObject();
        // A null that can't be filled in (an ordinary stream, or a context of null) leaves no
        // file, so deserialization fails with IOException instead of yielding an unusable ID.
        if (this.file == null) {
            if (in instanceof ContextualObjectInputStream) {
                this.file = ((ContextualObjectInputStream)in).fileContext;
            }
        }
        if (this.file == null) {
            throw new IOException();
        }
    }

    @Override
    public String toString() {
        return "<FS " + this.file + ">";
    }

    // instance variable declarations
    public transient File file;
}
