/*
 * Serves content identified by a StringContentID by encoding its string as UTF-8 bytes. getContent
 * and getSize both reject any other kind of identifier with IOException. getContentAsFile combines
 * the two to write the bytes to a temp file registered through Util. With no state, every instance
 * equals every other and all share hash code 0.
 */
package oracle.communications.inventory.cartridge;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class StringContentContext
implements ContentContext, Serializable {
    // constructors and initialization
    public StringContentContext() {
    }

    // API
    public InputStream getContent(
            ContentID cid)
        throws IOException {
        if (!(cid instanceof StringContentID)) {
            throw new IOException();
        }
        return new ByteArrayInputStream(((StringContentID)cid).string.getBytes("UTF-8"));

    }

    @Override
    public File getContentAsFile(
            ContentID cid)
        throws IOException {
        File tempFile = Util.createTempFile("mslvinv", null);
        OutputStream out = new FileOutputStream(tempFile);
        try {
            // The size is the UTF-8 byte count, so an empty string gives 0, pipeData copies
            // nothing, and the temp file stays empty.
            Util.pipeData(getContent(cid), out, getSize(cid));
        } finally {
            out.close();
        }
        return tempFile;
    }

    @Override
    public long getSize(
            ContentID cid)
        throws IOException {
        if (!(cid instanceof StringContentID)) {
            throw new IOException();
        }
        return ((StringContentID)cid).string.getBytes("UTF-8").length;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StringContentContext)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    // implementation methods and classes

    // instance variable declarations
}
