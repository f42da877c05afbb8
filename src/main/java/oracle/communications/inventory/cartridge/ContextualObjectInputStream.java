/*
 * An object input stream that also carries a file, which the environments set to the archive file
 * before reading descriptors.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class ContextualObjectInputStream extends ObjectInputStream {
	public File fileContext = null;
	public ContextualObjectInputStream(InputStream in) throws IOException {
		super(in);
	}
}
