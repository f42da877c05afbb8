/*
 * Copies a compiled page expression's content into a cartridge environment and returns a new
 * expression that points at the placed copies instead of the originals. Each artifact present is
 * placed under a single-element path joining the war name and entry path, matching the layout the
 * deployer later uses. Class files and message catalogs are rewrapped around the locations
 * returned by destination.place. The page name and external dependencies are carried over
 * unchanged.
 */
package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointCartridgeEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointPackager;
import oracle.communications.inventory.cartridge.JavaClassExpression;
import oracle.communications.inventory.cartridge.JavaClassExpressionContainer;
import oracle.communications.inventory.cartridge.JavaClassFile;
import oracle.communications.inventory.cartridge.Util;

public class TapestryPageEPPackager implements ExtensionPointPackager
{
    @Override
    public ExtensionPointExpression packageExtensionPoint(ExtensionPointExpression epe,
                                                          ExtensionPointCartridgeEnvironment destination)
        throws IOException
    {
        AbstractTapestryPageEPExpression tpbepe = (AbstractTapestryPageEPExpression)epe;
        AbstractTapestryPageEPExpression tpcepe = new AbstractTapestryPageEPExpression();
        // The name is copied first because every entry path below is built from it.
        tpcepe.pageName = tpbepe.pageName;

        if (tpbepe.pageSpecification != null)
        {
            List<String> path = new ArrayList<String>();
            String ps = "inv.war/WEB-INF/html/desktop";
            ps += "/" + tpbepe.pageName + ".page";
            path.add(ps);
            tpcepe.pageSpecification = destination.place(tpbepe.pageSpecification, path);
        }

        if (tpbepe.pageClass != null)
        {
            List<String> path = new ArrayList<String>();
            String ps = "inv.war/WEB-INF/classes";
            // Util.getClassPath splits the class name into segments that are appended one by one,
            // so the class lands under inv.war/WEB-INF/classes.
            List<String> segs = Util.getClassPath(tpbepe.pageClass.getClassName());
            for (String seg: segs)
                ps += "/" + seg;
            path.add(ps);
            tpcepe.pageClass =
                new JavaClassFile(destination.place(tpbepe.pageClass.contentLocation,
                                                    path));
        }

        if (tpbepe.internalPageClassDependencies != null)
        {
            JavaClassExpressionContainer jcec = new JavaClassExpressionContainer();
            for (JavaClassExpression jce: tpbepe.internalPageClassDependencies.getJavaClasses())
            {
                // Only JavaClassFile entries are expected here; each is placed and rewrapped into
                // a new container, so the result refers to the packaged copies.
                JavaClassFile jcf = (JavaClassFile)jce;
                List<String> path = new ArrayList<String>();
                String ps = "inv.war/WEB-INF/classes";
                List<String> segs = Util.getClassPath(jcf.getClassName());
                for (String seg: segs)
                    ps += "/" + seg;
                path.add(ps);
                jcec.add(new JavaClassFile(destination.place(jcf.contentLocation,
                                                             path)));
            }
            tpcepe.internalPageClassDependencies = jcec;
        }

        // External dependencies are shared by reference, not placed into the cartridge.
        tpcepe.externalPageClassDependencies = tpbepe.externalPageClassDependencies;

        if (tpbepe.pageTemplate != null)
        {
            List<String> path = new ArrayList<String>();
            path.add("inv.war/WEB-INF/html/desktop/" + tpbepe.pageName + ".html");
            tpcepe.pageTemplate = destination.place(tpbepe.pageTemplate, path);
        }

        if (tpbepe.messageCatalog != null)
        {
            // A new set is built because each catalog entry gets a new location. Suffix handling
            // matches the deployer: pageName Foo with suffix de gives Foo_de.properties.
            tpcepe.messageCatalog = new HashSet<MessageMappingContentLocation>();
            for (MessageMappingContentLocation mmcl: tpbepe.messageCatalog)
            {
                List<String> path = new ArrayList<String>();
                String ps = "inv.war/WEB-INF/html/desktop";
                String suf = mmcl.getLocaleFileNameSuffix();
                ps += "/" + tpbepe.pageName + (suf.equals("") ? "" : ("_" + suf)) + ".properties";
                path.add(ps);
                ContentLocation cloc = destination.place(mmcl, path);
                // Context and id come from the placed location, while encoding and locale are kept
                // from the source entry, so the locale suffix stays the same.
                tpcepe.messageCatalog.add
                    (new MessageMappingContentLocation(cloc.context,
                                                       cloc.id,
                                                       mmcl.encoding,
                                                       mmcl.locale));
            }
        }

        return tpcepe;
    }
}
