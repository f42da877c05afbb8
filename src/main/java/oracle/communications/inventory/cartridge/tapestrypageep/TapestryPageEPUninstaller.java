/*
 * Removes from inv.war the entries the deployer placed for a Tapestry page, recomputing each entry
 * path from the same page name, class names and locale suffixes. Only non-null parts are handled,
 * and external class dependencies are left alone because they were never placed. The path rules
 * here must stay identical to the deployer's, or removal will target entries that do not exist and
 * leave the deployed ones behind.
 */
package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.JavaClassExpression;
import oracle.communications.inventory.cartridge.JavaClassFile;
import oracle.communications.inventory.cartridge.Util;
import oracle.communications.inventory.cartridge.deploy.ExtensionPointUninstaller;

public class TapestryPageEPUninstaller implements ExtensionPointUninstaller
{
    @Override
    public void uninstallExtensionPoint(CartridgeKey cartridgeKey,
                                        ExtensionPointExpression epe,
                                        ExtensionPointDeploymentEnvironment env)
        throws IOException
    {
        // The expression passed in must describe what was deployed, since its fields alone decide
        // which paths are removed.
        AbstractTapestryPageEPExpression depe = (AbstractTapestryPageEPExpression)epe;

        if (depe.pageSpecification != null)
        {
            List<String> path = new ArrayList<String>();
            path.add("inv.war");
            String ps = "WEB-INF/html/desktop";
            ps += "/" + depe.pageName + ".page";
            path.add(ps);
            env.removeApplication(path);
        }

        if (depe.pageClass != null)
        {
            List<String> path = new ArrayList<String>();
            path.add("inv.war");
            String ps = "WEB-INF/classes";
            List<String> segs = Util.getClassPath(depe.pageClass.getClassName());
            for (String seg: segs)
                ps += "/" + seg;
            path.add(ps);
            env.removeApplication(path);
        }

        // Each internal dependency must be a JavaClassFile; its class name, split by
        // Util.getClassPath, gives the entry under WEB-INF/classes.
        if (depe.internalPageClassDependencies != null)
            for (JavaClassExpression jce: depe.internalPageClassDependencies.getJavaClasses())
            {
                JavaClassFile jcf = (JavaClassFile)jce;
                List<String> path = new ArrayList<String>();
                path.add("inv.war");
                String ps = "WEB-INF/classes";
                List<String> segs = Util.getClassPath(jcf.getClassName());
                for (String seg: segs)
                    ps += "/" + seg;
                path.add(ps);
                env.removeApplication(path);
            }

        if (depe.pageTemplate != null)
        {
            List<String> path = new ArrayList<String>();
            path.add("inv.war");
            path.add("WEB-INF/html/desktop/" + depe.pageName + ".html");
            env.removeApplication(path);
        }

        if (depe.messageCatalog != null)
            for (MessageMappingContentLocation mmcl: depe.messageCatalog)
            {
                List<String> path = new ArrayList<String>();
                path.add("inv.war");
                String ps = "WEB-INF/html/desktop";
                String suf = mmcl.getLocaleFileNameSuffix();
                // Same naming as deployment: an empty suffix gives Foo.properties, and suffix fr
                // gives Foo_fr.properties.
                ps += "/" + depe.pageName + (suf.equals("") ? "" : ("_" + suf)) + ".properties";
                path.add(ps);
                env.removeApplication(path);
            }
    }

    /**
     * Always asks for an application redeploy after removal.
     */
    @Override
    public boolean requiresAppRedeploy(ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env)
        throws IOException { return true; }
}
