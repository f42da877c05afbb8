/*
 * Places a persistent object's extent XML into a cartridge or solution holder under
 * APP-INF/classes/data, delegating the copy to ExtentUtil. Packaging uses that path at the holder
 * root, while assembly prefixes the per-cartridge path. Both read an overwrite flag from a system
 * property at the time of each call.
 */
package oracle.communications.inventory.cartridge.jpaobjectep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentHolder;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointAssembler;
import oracle.communications.inventory.cartridge.ExtensionPointCartridgeEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointPackager;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;
import oracle.communications.inventory.cartridge.ExtentUtil;
import oracle.communications.inventory.cartridge.Util;

/**
 * An Extension Point bundler/assembler for persistent objects.
 */
public class PersistentObjectEPBundler implements ExtensionPointPackager, ExtensionPointAssembler {

	public ExtensionPointExpression packageExtensionPoint(
			final ExtensionPointExpression epe, 
			final ExtensionPointCartridgeEnvironment destination) 
		throws IOException {

		final List<String> path = new ArrayList<String>();
		// Every object shares this one data directory. ExtentUtil receives the oid, which it can
		// use to tell entries apart.
		path.add("APP-INF/classes/data");
		// Boolean.getBoolean is true only when the named system property exists and equals "true",
		// ignoring case. Otherwise overwrite is false.
		boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
		return bundleExtensionPoint(epe, destination, path, overwrite);
	}

	public ExtensionPointExpression assembleExtensionPoint(
			final CartridgeKey cartridgeKey,
			final ExtensionPointExpression epe, 
			final ExtensionPointSolutionEnvironment destination) 
		throws IOException {
	
		final List<String> path = new ArrayList<String>();
		// Same data directory as packaging, nested under the cartridge-specific prefix.
		path.add(Util.getEPEHoldLeaderPath(cartridgeKey) + "APP-INF/classes/data");
		boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
		return bundleExtensionPoint(epe, destination, path, overwrite);
	}

	private ExtensionPointExpression bundleExtensionPoint(
			final ExtensionPointExpression epe,
			final ContentHolder holder, 
			final List<String> path, 
			boolean overwrite) throws IOException {
		
		final AbstractJPAObjectEPExpression joepe = (AbstractJPAObjectEPExpression) epe;

		// ExtentUtil does the copy and returns the new location. The overwrite flag is passed
		// straight through, so its effect on existing content is decided there.
		final ContentLocation location = ExtentUtil.bundleExtensionPoint(
				joepe.extentXMLContent, joepe.oid, holder, path, overwrite);

		final AbstractJPAObjectEPExpression djoepe = new AbstractJPAObjectEPExpression();
		// The oid is carried over unchanged, and only the content location is replaced in the
		// returned copy.
		djoepe.oid = joepe.oid;
		djoepe.extentXMLContent = location;
		return djoepe;
	}
}
