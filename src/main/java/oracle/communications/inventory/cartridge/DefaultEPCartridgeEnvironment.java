/*
 * Exposes one cartridge archive as a cartridge environment, passing content operations straight to
 * the archive. The cartridge descriptor is kept as one serialized object under the single path
 * entry "META-INF/cartridge". Reading deserializes that entry with the archive's file attached to
 * the stream. Recording serializes to a temporary file first and then places that file into the
 * archive, so the descriptor reaches the archive only through place.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultEPCartridgeEnvironment implements
		ExtensionPointCartridgeEnvironment {

	private CartridgeArchive car;
	
	public DefaultEPCartridgeEnvironment(CartridgeArchive car) {
		this.car = car;
	}
	
	public ContentLocation read(List<String> path) throws IOException {
		return car.read(path);
	}

	public ContentLocation place(ContentLocation content, List<String> path)
			throws IOException {
		ContentLocation destination = car.place(content, path);
		return destination;
	}

	public void remove(List<String> path) throws IOException {
		car.remove(path);
	}

	public void commit() throws IOException {
		car.commit();
	}

	public CartridgeDescriptor getCartridgeDescriptor() throws IOException {
		List<String> path = new ArrayList<String>();
		path.add("META-INF/cartridge");
		
		ContentLocation record = car.read(path);
		// A cartridge with no recorded descriptor gives null rather than an error.
		if(record == null)
			return null;

		ContextualObjectInputStream in = 
			new ContextualObjectInputStream(record.getContent());
		in.fileContext = car.arFile;
		CartridgeDescriptor cartridgeDescriptor;
		
		try {
			cartridgeDescriptor = (CartridgeDescriptor) 
				in.readObject();
		} catch(ClassNotFoundException e) {
			// A missing class becomes the cause of an IOException, the only checked failure this
			// method declares.
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		} finally {
			in.close();
		}
		return cartridgeDescriptor;
	}

	public void record(CartridgeDescriptor cartridgeDescriptor) throws IOException {
// saveing the Cartridge Descriptor
		List<String> path = new ArrayList<String>();
		path.add("META-INF/cartridge");
		
		// Serializing to a temporary file lets the archive take the descriptor as ordinary file
		// content; the file is deleted when the JVM exits.
		File tempFile = Util.createTempFile("cartidge", null);
		tempFile.deleteOnExit();
		ContextualObjectOutputStream out = 
			new ContextualObjectOutputStream(new FileOutputStream(tempFile));
		try {
			out.fileContext = car.arFile;
			out.writeObject(cartridgeDescriptor);
		} finally {
			out.close();
		}
		
		car.place(new ContentLocation(new FileSystemContentContext(),
				new FileSystemContentID(tempFile)), path);

	}

}
