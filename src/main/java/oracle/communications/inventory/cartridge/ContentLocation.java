package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Names a piece of content: the context that serves it and the id of the content in that
 * context. Reading is handed on to the context.
 */
public class ContentLocation
implements Serializable {
    // constructors and initialization
    public ContentLocation(
            ContentContext context,
            ContentID id) {
        this.context = context;
        this.id = id;
    }

    // API
    public InputStream getContent()
    throws IOException {
        return this.context.getContent(this.id);
    }

    public long getSize()
    throws IOException {
        return this.context.getSize(this.id);
    }

    public File getContentAsFile()
    throws IOException {
        return this.context.getContentAsFile(this.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContentLocation)) {
            return false;
        }
        ContentLocation that = (ContentLocation)obj;
        if (!this.context.equals(that.context)) {
            return false;
        }
        if (!this.id.equals(that.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.context.hashCode() ^ this.id.hashCode();
    }

    @Override
    public String toString() {
        return "<" + this.id + ">";
    }

    // instance variable declarations
    public ContentContext context;
    public ContentID id;
}
