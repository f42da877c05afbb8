package oracle.communications.inventory.cartridge;

import java.io.Serializable;

/**
 * Identifies an entry of a zip archive: the location of the archive and the entry name in it.
 */
public class ZipFileContentID
implements ContentID, Serializable {
    // constructors and initialization
    public ZipFileContentID(
            ContentLocation archiveContent,
            String path) {
        this.archiveContent = archiveContent;
        this.path = path;
    }

    // API
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZipFileContentID)) {
            return false;
        }
        ZipFileContentID that = (ZipFileContentID)obj;
        if (!this.archiveContent.equals(that.archiveContent)) {
            return false;
        }
        if (!this.path.equals(that.path)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.archiveContent.hashCode() ^ this.path.hashCode();
    }

    @Override
    public String toString() {
        return "<ZIP " + this.archiveContent + " " + this.path + ">";
    }

    // instance variable declarations
    public ContentLocation archiveContent;
    public String path;
}
