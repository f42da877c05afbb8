/*
 * Copies a JPA bundle's content into a cartridge or solution holder and returns a new expression
 * pointing at the copied location. Packaging and assembly differ only in the target path: assembly
 * prefixes the per-cartridge path from Util. Both then call one shared placement step. The target
 * file name comes from the source location, and a .zip suffix is added when needed.
 */
package oracle.communications.inventory.cartridge.jpabundleep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentContext;
import oracle.communications.inventory.cartridge.ContentHolder;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointAssembler;
import oracle.communications.inventory.cartridge.ExtensionPointCartridgeEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointPackager;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.Util;
import oracle.communications.inventory.cartridge.ZipFileContentContext;
import oracle.communications.inventory.cartridge.ZipFileContentID;

/**
 * An Extension Point bundler/assembler for JPA bundles.
 */
public class PersistentBundleEPBundler implements ExtensionPointPackager, ExtensionPointAssembler {

	/**
	 * The epe argument must be an AbstractJPABundleEPExpression, or the cast below throws
	 * ClassCastException.
	 */
	public ExtensionPointExpression packageExtensionPoint(
			final ExtensionPointExpression epe, 
			final ExtensionPointCartridgeEnvironment destination) 
		throws IOException {
		
		final List<String> path = new ArrayList<String>();
		// The path holds a single entry: the bundle's file name under APP-INF/ at the holder's
		// root.
		path.add("APP-INF/" + getContentLocationName(((AbstractJPABundleEPExpression) epe).jdoBundleContent));
		return bundleExtensionPoint(epe, destination, path);
	}

	public ExtensionPointExpression assembleExtensionPoint(
			final CartridgeKey cartridgeKey, 
			final ExtensionPointExpression epe, 
			final ExtensionPointSolutionEnvironment destination) 
		throws IOException {
		
		final List<String> path = new ArrayList<String>();
		// Same layout as packaging, but nested under the cartridge-specific prefix, so bundles
		// from different cartridges do not land on one path in the solution.
		String seg = Util.getEPEHoldLeaderPath(cartridgeKey)
				+ "APP-INF/" 
				+ getContentLocationName(((AbstractJPABundleEPExpression) epe).jdoBundleContent);
		path.add(seg);
		return bundleExtensionPoint(epe, destination, path);
	}

	private ExtensionPointExpression bundleExtensionPoint(
			final ExtensionPointExpression epe, 
			final ContentHolder holder, 
			final List<String> path)
		throws IOException {
		
		final AbstractJPABundleEPExpression jbepe = (AbstractJPABundleEPExpression) epe;

		// The holder copies the content and reports where it now lives. The input expression is
		// left unchanged, and a fresh one carrying the new location is returned.
		final ContentLocation location = holder.place(jbepe.jdoBundleContent, path);

		final AbstractJPABundleEPExpression djbepe = new AbstractJPABundleEPExpression();
		djbepe.jdoBundleContent = location;
		return djbepe;
	}

	/**
	 * Derives the file name used inside APP-INF/ from how the content is stored. File-system
	 * content uses the file's own name, and zip entries use the part after the last slash.
	 */
	private String getContentLocationName(final ContentLocation location) {
		final ContentContext context = location.context;

		String name;
		if (context instanceof FileSystemContentContext) {
			final FileSystemContentID cid = (FileSystemContentID) location.id;
			name = cid.file.getName();
		} else if (context instanceof ZipFileContentContext) {
			final ZipFileContentID cid = (ZipFileContentID) location.id;
			// For example, an entry path of "bundles/model" has its last slash at index 7, so the
			// name becomes "model".
			int slashIndex = cid.path.lastIndexOf('/');
			if (slashIndex == -1) {	
				name = cid.path;
			} else {
				name = cid.path.substring(slashIndex+1);
			}
		} else {
			// Any other kind of content context has no name to reuse, so this fixed default is
			// used.
			name = "jdobundles.zip";
		}
				
		// The suffix check ignores case, so "Data.JAR" is kept as is, while "model" becomes
		// "model.zip".
		if (!(name.toLowerCase().endsWith(".zip") || name.toLowerCase().endsWith(".jar"))) {
			name += ".zip";
		}
		
		return name;
	}
}
