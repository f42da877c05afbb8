/*
 * Wraps a content holder as a solution environment and passes content operations straight to it,
 * each preceded by a debug trace when debug logging was on at construction. Cartridge descriptors
 * are kept as one serialized collection under "META-INF/cartridges". getCartridgeDescriptors
 * deserializes that collection into a fresh HashSet, attaching the archive file to the stream when
 * the holder is an Archive. record reads that set, merges in the given descriptors, writes the
 * result to a temporary file and places it back through the holder.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

public class DefaultEPSolutionEnvironment implements
		ExtensionPointSolutionEnvironment {

	private ContentHolder contents;
	private static Log log = LogFactory.getLog(DefaultEPSolutionEnvironment.class);
	/**
	 * Debug state is read once for each instance, so a later change of log level does not affect
	 * an existing environment.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	public DefaultEPSolutionEnvironment(ContentHolder contents) {
		if (debugEnabled) {
			log.debug("", new Object[]{"DefaultEPSolutionEnvironment()"});
		}
		this.contents = contents;
	}

	public ContentLocation read(List<String> path) throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[]{"read ()"});
		}
		return contents.read(path);
	}

	public ContentLocation place(ContentLocation content, List<String> path)
			throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[]{"palce ()"});
		}
		return contents.place(content, path);
	}

	public void remove(List<String> path) throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[]{"remove ()"});
		}
		contents.remove(path);
	}

	public void commit() throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[]{"commit ()"});
		}
		contents.commit();
	}

	@SuppressWarnings("unchecked")
	public Collection<CartridgeDescriptor> getCartridgeDescriptors()
			throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[]{"getCartridgeDescriptors ()"});
		}
		List<String> path = new ArrayList<String>();
		path.add("META-INF/cartridges");

		ContentLocation epRecord = contents.read(path);
		// With no recorded entry the result is an empty, modifiable set, which record can then
		// fill.
		if (epRecord == null)
			return new HashSet<CartridgeDescriptor>();

		ContextualObjectInputStream in = 
			new ContextualObjectInputStream(epRecord.getContent());
		// Only an Archive holder supplies a file context; for any other holder the field stays
		// null.
		if(contents instanceof Archive) {
			in.fileContext = ((Archive) contents).arFile;
		}

		Collection<? extends CartridgeDescriptor> carts;

		try {
			carts = (Collection<? extends CartridgeDescriptor>) in.readObject();
		} catch (ClassNotFoundException e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		} finally {
			in.close();
		}

		// Copying into a HashSet gives callers a modifiable set whatever collection type was
		// serialized, and drops duplicates by equals.
		Collection<CartridgeDescriptor> dcarts = new HashSet<CartridgeDescriptor>();
		dcarts.addAll(carts);
		return dcarts;
	}
	
	public void record(Collection<CartridgeDescriptor> carts) throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[]{"record ()"});
		}
		Collection<CartridgeDescriptor> dcarts = getCartridgeDescriptors();		
		List<String> path = new ArrayList<String>();
		path.add("META-INF/cartridges");

		// replace already recorded descriptors with the given ones
		Iterator iter = carts.iterator();
		while(iter.hasNext()) {
			CartridgeDescriptor cart = (CartridgeDescriptor) iter.next();
		    // The removal matters because HashSet.add leaves an equal element already present in
		    // place, so without it the older recorded instance would be kept.
		    if (dcarts.contains(cart))
                dcarts.remove(cart);
	        dcarts.add(cart);
		}

		File tempFile = Util.createTempFile("cartridges", null);
		tempFile.deleteOnExit();
		// The raw file stream is closed in finally even if serialization fails; closing the object
		// stream first flushes its buffered data to the file.
		FileOutputStream tempFileOutPutStream = new FileOutputStream(tempFile);
		try {
			ContextualObjectOutputStream out = new ContextualObjectOutputStream(tempFileOutPutStream);
			if(contents instanceof Archive) {
				out.fileContext = ((Archive) contents).arFile;
			}
			out.writeObject(dcarts);
			out.flush();
			tempFileOutPutStream.flush();
			out.close();
		} finally {
			tempFileOutPutStream.close();
		}
		// The temporary file is handed to the holder as ordinary file content under the fixed
		// descriptor path.
		contents.place(new ContentLocation(new FileSystemContentContext(),
				new FileSystemContentID(tempFile)), path);

		return;
	}
}
