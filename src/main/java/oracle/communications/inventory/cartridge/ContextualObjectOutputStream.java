/*
 * An object output stream that also carries a file, which the environments set to the archive file
 * before writing descriptors.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ContextualObjectOutputStream extends ObjectOutputStream {
	public File fileContext = null;
	public ContextualObjectOutputStream(OutputStream out) throws IOException {
		super(out);
	}
}
