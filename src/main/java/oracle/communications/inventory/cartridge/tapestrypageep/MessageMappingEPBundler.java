package oracle.communications.inventory.cartridge.tapestrypageep;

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
import oracle.communications.inventory.cartridge.Util;

/**
 * A MessageMappingEPBundler instance handles tapestry page message mapping extension point packaging
 * and assembly for extension points identified by {@link ExtensionPointExpression} instances
 * of type {@link AbstractMessageMappingEPExpression}.
 * <p/>
 * The message mapping content is placed into the packaging or assembly environment
 * under a file name derived from the Tapestry page name and the optional locale suffix,
 * and a derived extension point expression pointing to the placed content is returned.
 */
public class MessageMappingEPBundler
        implements ExtensionPointPackager,
        ExtensionPointAssembler {

    /**
     * Packages a copy of the source message mapping document as
     * "inv.war/WEB-INF/html/desktop/[pageName][_locale].properties".
     */
    @Override
    public ExtensionPointExpression packageExtensionPoint(ExtensionPointExpression epe,
            ExtensionPointCartridgeEnvironment destination)
            throws IOException {
        // Throws ClassCastException for any other expression type.
        final AbstractMessageMappingEPExpression mmepe = (AbstractMessageMappingEPExpression) epe;
        List<String> path = new ArrayList<String>();
        // An empty suffix means a null locale. No underscore is added then, so the name is
        // Foo.properties, not Foo_.properties.
        String suf = mmepe.messageMappingContent.getLocaleFileNameSuffix();
        // One path element holds the whole relative name, directories included.
        path.add("inv.war/WEB-INF/html/desktop/" + mmepe.pageName + (suf.equals("") ? "" : ("_" + suf)) + ".properties");
        return bundleExtensionPoint(epe, destination, path);
    }

    /**
     * Assembles this extension point expression <code>epe</code> into the
     * assembly location given by the arguments, as
     * "inv.war/WEB-INF/html/desktop/[pageName][_locale].properties" below
     * the hold leader path of the cartridge.
     *
     * @param cartridgeKey the source cartridge key
     * @param epe this extension point expression to assemble
     * @param destination the solution environment in which to assemble the data
     *
     * @return a {@link AbstractMessageMappingEPExpression} instance for further processing
     */
    @Override
    public ExtensionPointExpression assembleExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe,
            ExtensionPointSolutionEnvironment destination)
            throws IOException {
        final AbstractMessageMappingEPExpression mmepe = (AbstractMessageMappingEPExpression) epe;
        List<String> path = new ArrayList<String>();
        String suf = mmepe.messageMappingContent.getLocaleFileNameSuffix();
        // The hold leader prefix is concatenated directly, with no separator added here.
        path.add(Util.getEPEHoldLeaderPath(cartridgeKey) + "inv.war/WEB-INF/html/desktop/" + mmepe.pageName + (suf.equals("") ? "" : ("_" + suf)) + ".properties");
        return bundleExtensionPoint(epe, destination, path);
    }

    /**
     * Shared by packaging and assembly. The caller builds the complete target path.
     */
    private ExtensionPointExpression bundleExtensionPoint(
            ExtensionPointExpression epe,
            ContentHolder holder,
            List<String> path)
            throws IOException {

        final AbstractMessageMappingEPExpression mmepe = (AbstractMessageMappingEPExpression) epe;
        // place returns a plain ContentLocation, so encoding and locale are not carried over by
        // it.
        ContentLocation location = holder.place(mmepe.messageMappingContent, path);
        final AbstractMessageMappingEPExpression dmmepe = new AbstractMessageMappingEPExpression();
        dmmepe.pageName = mmepe.pageName;
        // Rebuilt from the placed context and id, with encoding and locale copied from the source.
        // This keeps decoding and the locale suffix intact for later steps.
        dmmepe.messageMappingContent =
                new MessageMappingContentLocation(location.context, location.id,
                        mmepe.messageMappingContent.encoding,
                        mmepe.messageMappingContent.locale);
        return dmmepe;
    }
}
