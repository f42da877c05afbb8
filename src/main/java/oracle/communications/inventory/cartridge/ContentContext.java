/*
 * Resolves a content identifier to its bytes as a stream, a byte count or a file, reporting
 * failures as IOException.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ContentContext {

	public InputStream getContent(ContentID id) throws IOException;
	
	public long getSize(ContentID id) throws IOException;
	
	public File getContentAsFile(ContentID id) throws IOException;
}
