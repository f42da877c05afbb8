/*
 * Stores content under paths given as lists of name segments, with operations to place, read and
 * remove, plus a commit step.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.List;

public interface ContentHolder {

	public ContentLocation place(ContentLocation content, List<String> path) throws IOException;
	
	public ContentLocation read(List<String> path) throws IOException;
	
	public void remove(List<String> path) throws IOException;
	
	public void commit() throws IOException;
}
