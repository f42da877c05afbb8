/*
 * Places message-map content into a cartridge archive or a solution archive and returns a new
 * expression that points at the placed copy. Both packaging and assembly derive the entry name
 * from the expression's path segments and realm through one helper, so the two stages put the map
 * at the same relative entry. Assembly adds the hold-leader prefix for the cartridge key in front
 * of that entry. The path, realm, encoding and locale are copied unchanged onto the returned
 * expression, and only the content location is replaced.
 */
package oracle.communications.inventory.cartridge.messagemapep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointAssembler;
import oracle.communications.inventory.cartridge.ExtensionPointCartridgeEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointPackager;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;
import oracle.communications.inventory.cartridge.Util;

/**
 * 
 * <i>This class treats .properties file content as binary.  That is, despite
 * its text nature, no conversion is performed.</i>
 *
 */

public class MessageMapEPBundler implements ExtensionPointPackager, ExtensionPointAssembler {
	/**
	 * Joins the path segments with "/" and, for the PRODUCT_HOME realm, adds a
	 * "META-INF/metasolv/" prefix. For example, ["a","b","m.properties"] gives "a/b/m.properties"
	 * in another realm. An empty path gives "".
	 */
	private static String getEntryPath(AbstractMessageMapEPExpression mmepe) {
		String segment = "";
		for (String seg : mmepe.path) {
			segment += seg + "/";
		}
		// The loop leaves a trailing "/" after the last segment, which is cut off here.
		if (segment.endsWith("/")) {
			segment = segment.substring(0, segment.length() - 1);
		}
		if (mmepe.realm.equals("oracle.communications.inventory.cartridge.PRODUCT_HOME")) {
			segment = "META-INF/metasolv/" + segment;
		}
		return segment;
	}

	public ExtensionPointExpression packageExtensionPoint(ExtensionPointExpression epe, ExtensionPointCartridgeEnvironment destination) throws IOException {
		AbstractMessageMapEPExpression mmepe = (AbstractMessageMapEPExpression) epe;
		
		List<String> path = new ArrayList<String>();
		// The whole entry name goes in as one list element instead of one element per segment.
		path.add(getEntryPath(mmepe));
		
		AbstractMessageMapEPExpression dmmepe = new AbstractMessageMapEPExpression();
		// Only the content location changes. It now refers to the copy held by the destination.
		dmmepe.content = destination.place(mmepe.content, path);
		dmmepe.path = mmepe.path;
		dmmepe.realm = mmepe.realm;
		dmmepe.encoding = mmepe.encoding;
		dmmepe.locale = mmepe.locale;
		return dmmepe;
	}

	/**
	 * Places the map at the entry that packageExtensionPoint uses, behind the hold-leader prefix, so
	 * that no path element is opened as a nested archive.
	 */
	public ExtensionPointExpression assembleExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe, ExtensionPointSolutionEnvironment destination) throws IOException {
		AbstractMessageMapEPExpression mmepe = (AbstractMessageMapEPExpression) epe;
		AbstractMessageMapEPExpression dmmepe = new AbstractMessageMapEPExpression();
		
		List<String> path = new ArrayList<String>();
		// The prefix and the entry name are joined directly, with no separator added between them.
		path.add(Util.getEPEHoldLeaderPath(cartridgeKey) + getEntryPath(mmepe));
		dmmepe.content = destination.place(mmepe.content, path);

		dmmepe.path = mmepe.path;
		dmmepe.realm = mmepe.realm;
		dmmepe.encoding = mmepe.encoding;
		dmmepe.locale = mmepe.locale;
		return dmmepe;
	}
}
