package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointAssembler;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;
import oracle.communications.inventory.cartridge.JavaClassExpression;
import oracle.communications.inventory.cartridge.JavaClassExpressionContainer;
import oracle.communications.inventory.cartridge.JavaClassFile;
import oracle.communications.inventory.cartridge.Util;

/**
 * A TapestryPageEPAssembler instance handles tapestry page extension point assembly
 * for extension points identified by {@link ExtensionPointExpression} instances
 * of type {@link AbstractTapestryPageEPExpression}.
 * <p/>
 * Each non-null part of the expression is placed into the solution environment
 * below the hold leader path of the cartridge; parts that are {@code null}
 * stay {@code null} in the derived expression.
 */
public class TapestryPageEPAssembler
        implements ExtensionPointAssembler {

    /**
     * Assembles the tapestry page extension point expression <code>epe</code>
     * into the specified target environment. Page specification, template and
     * message catalog go to "inv.war/WEB-INF/html/desktop", page classes to
     * "inv.war/WEB-INF/classes" following their class path.
     *
     * @param cartridgeKey the cartridge key
     * @throws IOException when the source or destination cannot be read or
     * written
     */
    @Override
    public ExtensionPointExpression assembleExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe,
            ExtensionPointSolutionEnvironment destination)
            throws IOException {

        // Throws ClassCastException for any other expression type.
        final AbstractTapestryPageEPExpression tpcepe = (AbstractTapestryPageEPExpression) epe;
        // The source stays unchanged. Only this new expression receives the placed locations.
        final AbstractTapestryPageEPExpression tpsepe = new AbstractTapestryPageEPExpression();
        tpsepe.pageName = tpcepe.pageName;

        // A null part is skipped and stays null in the result.
        if (tpcepe.pageSpecification != null) {
            List<String> path = new ArrayList<String>();
            String ps = Util.getEPEHoldLeaderPath(cartridgeKey) + "inv.war/WEB-INF/html/desktop";
            // The page name becomes the file name. For example, "Foo" is placed as
            // .../WEB-INF/html/desktop/Foo.page.
            ps += ("/" + tpcepe.pageName + ".page");
            path.add(ps);
            tpsepe.pageSpecification = destination.place(tpcepe.pageSpecification, path);
        }
        if (tpcepe.pageClass != null) {
            List<String> path = new ArrayList<String>();
            String ps = Util.getEPEHoldLeaderPath(cartridgeKey) + "inv.war/WEB-INF/classes";
            // Each element returned by Util.getClassPath is appended after a "/". The target under
            // WEB-INF/classes follows the segments of the class name.
            List<String> segs = Util.getClassPath(tpcepe.pageClass.getClassName());
            for (String seg : segs) {
                ps += ("/" + seg);
            }
            path.add(ps);
            tpsepe.pageClass = new JavaClassFile(destination.place(tpcepe.pageClass.contentLocation, path));
        }
        if (tpcepe.internalPageClassDependencies != null) {
            // Holds placed copies of the classes, in the order getJavaClasses returns them.
            JavaClassExpressionContainer jcec = new JavaClassExpressionContainer();
            for (JavaClassExpression jce : tpcepe.internalPageClassDependencies.getJavaClasses()) {
                // Every entry must be a JavaClassFile. Any other JavaClassExpression throws
                // ClassCastException.
                JavaClassFile jcf = (JavaClassFile) jce;
                List<String> path = new ArrayList<String>();
                String ps = Util.getEPEHoldLeaderPath(cartridgeKey) + "inv.war/WEB-INF/classes";
                final List<String> segs = Util.getClassPath(jcf.getClassName());
                for (final String seg : segs) {
                    ps += ("/" + seg);
                }
                path.add(ps);
                jcec.add(new JavaClassFile(destination.place(jcf.contentLocation, path)));
            }
            tpsepe.internalPageClassDependencies = jcec;
        }
        // Not placed. The derived expression shares the source's collection object.
        tpsepe.externalPageClassDependencies = tpcepe.externalPageClassDependencies;

        if (tpcepe.pageTemplate != null) {
            List<String> path = new ArrayList<String>();
            path.add(Util.getEPEHoldLeaderPath(cartridgeKey) + "inv.war/WEB-INF/html/desktop/" + tpcepe.pageName + ".html");
            tpsepe.pageTemplate = destination.place(tpcepe.pageTemplate, path);
        }
        if (tpcepe.messageCatalog != null) {
            // A HashSet, so entries that compare equal after placing collapse into one.
            tpsepe.messageCatalog = new HashSet<MessageMappingContentLocation>();
            for (MessageMappingContentLocation mmcl : tpcepe.messageCatalog) {
                List<String> path = new ArrayList<String>();
                String ps = Util.getEPEHoldLeaderPath(cartridgeKey) + "inv.war/WEB-INF/html/desktop";
                String suf = mmcl.getLocaleFileNameSuffix();
                // Catalog entries with the same locale target the same file name.
                ps += ("/" + tpcepe.pageName + (suf.equals("") ? "" : ("_" + suf)) + ".properties");
                path.add(ps);
                ContentLocation cloc = destination.place(mmcl, path);
                tpsepe.messageCatalog.add(
                        new MessageMappingContentLocation(cloc.context, cloc.id, mmcl.encoding, mmcl.locale));
            }
        }
        return tpsepe;
    }
}
