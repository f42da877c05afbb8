/*
 * Copies a specification's extent XML content into a packaging or assembly destination and returns
 * a new expression that points at the copy. Both public methods build a one-entry target path
 * list, read the overwrite flag from a system property, and pass on to the private
 * bundleExtensionPoint. That method hands placement to ExtentUtil and keeps the object identifier
 * unchanged. Packaging uses a path relative to the cartridge, while assembly puts the cartridge's
 * hold leader path in front of it.
 */
package oracle.communications.inventory.cartridge.specificationep;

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
 * A SpecificationEPBundler instance handles extension point packaging and assembly for
 * extension points identified by {@link ExtensionPointExpression} instances
 * of type {@link AbstractSpecificationEPExpression}.
 */
public class SpecificationEPBundler
        implements ExtensionPointPackager,
        ExtensionPointAssembler {

    /**
     * packages a specification
     *
     * @param epe
     * @param destination
     * @return ExtentionPointExpression
     * @throws IOException
     */
    @Override
    public ExtensionPointExpression packageExtensionPoint(ExtensionPointExpression epe, ExtensionPointCartridgeEnvironment destination)
            throws IOException {
        List<String> path = new ArrayList<String>();
        path.add("APP-INF/classes/data");
        // Boolean.getBoolean is true only if the system property exists and equals "true",
        // ignoring case, so overwriting is off unless the property is set.
        boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
        return bundleExtensionPoint(epe, destination, path, overwrite);
    }

    /**
     * assembles a Specification
     *
     * @param cartridgeKey
     * @param epe
     * @param destination
     * @return ExtentionPointExpression
     * @throws IOException
     */
    @Override
    public ExtensionPointExpression assembleExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe,
            ExtensionPointSolutionEnvironment destination)
            throws IOException {
        List<String> path = new ArrayList<String>();
        // The hold leader path is joined directly, with no separator added here, so any separator
        // must already end the value returned by Util.getEPEHoldLeaderPath.
        path.add(Util.getEPEHoldLeaderPath(cartridgeKey) + "APP-INF/classes/data");
        boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
        return bundleExtensionPoint(epe, destination, path, overwrite);
    }

    private ExtensionPointExpression bundleExtensionPoint(ExtensionPointExpression epe,
            ContentHolder holder,
            List<String> path,
            boolean overwrite)
            throws IOException {
        // The cast throws ClassCastException for any expression that is not an
        // AbstractSpecificationEPExpression.
        final AbstractSpecificationEPExpression sepe = (AbstractSpecificationEPExpression) epe;
        ContentLocation location = ExtentUtil.bundleExtensionPoint(sepe.extentXMLContent,
                sepe.oid, holder, path, overwrite);
        // A new expression is built instead of changing the input, so the caller's source
        // expression still names the original content.
        final AbstractSpecificationEPExpression dsepe = new AbstractSpecificationEPExpression();
        dsepe.oid = sepe.oid;
        dsepe.extentXMLContent = location;
        return dsepe;
    }
}
