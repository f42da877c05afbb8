/*
 * Copies a compiled Tapestry page's artifacts into the inv.war application of the deployment
 * environment. Each goes under a fixed entry path derived from the page name or class name. Every
 * placement uses a two-element path: the archive name, then the entry path inside it. Only
 * non-null parts are placed, and external class dependencies are never placed. The uninstaller
 * computes the same paths to remove them.
 */
package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.JavaClassExpression;
import oracle.communications.inventory.cartridge.JavaClassFile;
import oracle.communications.inventory.cartridge.Util;

public class TapestryPageEPDeployer implements ExtensionPointDeployer
{
    @Override
    public void deployExtensionPoint(CartridgeKey cartridgeKey,
                                     ExtensionPointExpression epe,
                                     ExtensionPointDeploymentEnvironment env)
        throws IOException
    {
        AbstractTapestryPageEPExpression tpcepe = (AbstractTapestryPageEPExpression)epe;

        if (tpcepe.pageSpecification != null)
        {
            List<String> path = new ArrayList<String>();
            path.add("inv.war");
            String ps = "WEB-INF/html/desktop";
            // For pageName Foo the entry is WEB-INF/html/desktop/Foo.page; the template and
            // message catalogs sit beside it.
            ps += "/" + tpcepe.pageName + ".page";
            path.add(ps);
            env.placeApplication(tpcepe.pageSpecification, path);
        }

        if (tpcepe.pageClass != null)
        {
            List<String> path = new ArrayList<String>();
            path.add("inv.war");
            String ps = "WEB-INF/classes";
            // Each segment from Util.getClassPath for the class name is appended after a slash,
            // giving the class file's location under WEB-INF/classes.
            List<String> segs = Util.getClassPath(tpcepe.pageClass.getClassName());
            for (String seg: segs)
                ps += "/" + seg;
            path.add(ps);
            env.placeApplication(tpcepe.pageClass.contentLocation, path);
        }

        if (tpcepe.internalPageClassDependencies != null)
            for (JavaClassExpression jce: tpcepe.internalPageClassDependencies.getJavaClasses())
            {
                // Internal dependencies must already be JavaClassFile instances; any other kind
                // fails this cast.
                JavaClassFile jcf = (JavaClassFile)jce;
                List<String> path = new ArrayList<String>();
                path.add("inv.war");
                String ps = "WEB-INF/classes";
                List<String> segs = Util.getClassPath(jcf.getClassName());
                for (String seg: segs)
                    ps += "/" + seg;
                path.add(ps);
                env.placeApplication(jcf.contentLocation, path);
            }

        if (tpcepe.pageTemplate != null)
        {
            List<String> path = new ArrayList<String>();
            path.add("inv.war");
            path.add("WEB-INF/html/desktop/" + tpcepe.pageName + ".html");
            env.placeApplication(tpcepe.pageTemplate, path);
        }

        if (tpcepe.messageCatalog != null)
            for (MessageMappingContentLocation mmcl: tpcepe.messageCatalog)
            {
                List<String> path = new ArrayList<String>();
                path.add("inv.war");
                String ps = "WEB-INF/html/desktop";
                String suf = mmcl.getLocaleFileNameSuffix();
                // An empty locale suffix gives Foo.properties; a suffix such as fr gives
                // Foo_fr.properties.
                ps += "/" + tpcepe.pageName + (suf.equals("") ? "" : ("_" + suf)) + ".properties";
                path.add(ps);
                env.placeApplication(mmcl, path);
            }
    }

    /**
     * Always reports that the application must be redeployed after placement.
     */
    @Override
    public boolean requiresAppRedeploy(ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env)
        throws IOException { return true; }
}
