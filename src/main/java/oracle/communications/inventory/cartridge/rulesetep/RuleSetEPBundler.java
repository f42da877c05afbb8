/*
 * Copies a rule set's extent XML into a cartridge archive during packaging, or into a solution
 * archive during assembly. Both stages delegate to one private helper with the entry
 * "APP-INF/classes/data". Assembly puts the cartridge's hold-leader path in front of that entry.
 * The overwrite flag comes from a system property, and the result is a new expression with the
 * same OID and the new content location.
 */
package oracle.communications.inventory.cartridge.rulesetep;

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

public class RuleSetEPBundler implements ExtensionPointPackager, ExtensionPointAssembler {
	public ExtensionPointExpression packageExtensionPoint(ExtensionPointExpression epe, ExtensionPointCartridgeEnvironment destination) throws IOException {
		List<String> path = new ArrayList<String>();
		path.add("APP-INF/classes/data");
		// Boolean.getBoolean is true only when the system property exists and equals "true",
		// ignoring case. If the property is absent, overwrite is false.
		boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
		return bundleExtensionPoint(epe, destination, path, overwrite);
	}

	public ExtensionPointExpression assembleExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe, ExtensionPointSolutionEnvironment destination) throws IOException {
		List<String> path = new ArrayList<String>();
		// The prefix is joined directly to "APP-INF/classes/data", with no separator added.
		path.add(Util.getEPEHoldLeaderPath(cartridgeKey) + "APP-INF/classes/data");
		boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
		return bundleExtensionPoint(epe, destination, path, overwrite);
	}
	
	private ExtensionPointExpression bundleExtensionPoint(ExtensionPointExpression epe, ContentHolder holder, List<String> path, boolean overwrite) throws IOException {
		final AbstractRuleSetEPExpression rsepe = (AbstractRuleSetEPExpression) epe;
		// ExtentUtil does the actual placement, using the OID and the overwrite flag, and returns
		// where the content ended up.
		final ContentLocation location = ExtentUtil.bundleExtensionPoint(rsepe.extentXMLContent, rsepe.oid, holder, path, overwrite);
		final AbstractRuleSetEPExpression drsepe = new AbstractRuleSetEPExpression();
		drsepe.oid = rsepe.oid;
		drsepe.extentXMLContent = location;
		return drsepe;
	}
}
