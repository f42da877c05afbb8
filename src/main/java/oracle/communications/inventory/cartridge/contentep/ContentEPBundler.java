/*
 * Relocates content expressions in two stages: packaging into a cartridge environment, then
 * assembly into a solution environment under a per-cartridge prefix. Both methods build a
 * single-element path from the last dotted part of the realm and the expression's own path
 * segments. They ask the destination to place the content there and return a new expression that
 * keeps the original path and realm but points at the placed content.
 */
package oracle.communications.inventory.cartridge.contentep;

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
 * A packager and assembler for ContentEP
 */
public class ContentEPBundler implements ExtensionPointPackager,
        ExtensionPointAssembler {

    /* (non-Javadoc)
     * @see oracle.communications.inventory.cartridge.ExtensionPointPackager#packageExtensionPoint(oracle.communications.inventory.cartridge.ExtensionPointExpression, oracle.communications.inventory.cartridge.ExtensionPointCartridgeEnvironment)
     */
    public ExtensionPointExpression packageExtensionPoint(
            ExtensionPointExpression epe,
            ExtensionPointCartridgeEnvironment destination) throws IOException {

        AbstractContentEPExpression cepe = (AbstractContentEPExpression) epe;
        List<String> path = new ArrayList<String>();
        // Only the text after the last dot of the realm is used, so PRODUCT_HOME_REALM with path
        // ["config", "rules"] yields "PRODUCT_HOME/config/rules", and an empty path yields just
        // "PRODUCT_HOME".
        String segment = cepe.realm.substring(cepe.realm.lastIndexOf('.') + 1)
                + "/";
        for (String seg : cepe.path) {
            segment += seg + "/";
        }
        // The realm part always adds a trailing slash, so this check always removes exactly one.
        if (segment.endsWith("/")) {
            segment = segment.substring(0, segment.length() - 1);
        }
        path.add(segment);

        AbstractContentEPExpression dcepe = new AbstractContentEPExpression();
        dcepe.content = destination.place(cepe.content, path);
        dcepe.path = cepe.path;
        dcepe.realm = cepe.realm;

        return dcepe;
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.cartridge.ExtensionPointAssembler#assembleExtensionPoint(oracle.communications.inventory.cartridge.CartridgeKey, oracle.communications.inventory.cartridge.ExtensionPointExpression, oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment)
     */
    public ExtensionPointExpression assembleExtensionPoint(
            CartridgeKey cartridgeKey, ExtensionPointExpression epe,
            ExtensionPointSolutionEnvironment destination) throws IOException {

        AbstractContentEPExpression cepe = (AbstractContentEPExpression) epe;
        AbstractContentEPExpression dcepe = new AbstractContentEPExpression();

        List<String> path = new ArrayList<String>();
        // The prefix from Util.getEPEHoldLeaderPath is joined with no separator added, so any
        // separator must come from the prefix itself; after that the layout is the same as in
        // packageExtensionPoint.
        String segment = Util.getEPEHoldLeaderPath(cartridgeKey)
                + cepe.realm.substring(cepe.realm.lastIndexOf('.') + 1) + "/";
        for (String seg : cepe.path) {
            segment += seg + "/";
        }
        if (segment.endsWith("/")) {
            segment = segment.substring(0, segment.length() - 1);
        }
        path.add(segment);
        dcepe.content = destination.place(cepe.content, path);
        dcepe.path = cepe.path;
        dcepe.realm = cepe.realm;

        return dcepe;
    }

}
