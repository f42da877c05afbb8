package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

/**
 * A MessageMappingEPDeployer instance handles tapestry page message mapping extension point
 * deployment for extension points identified by {@link ExtensionPointExpression}
 * instances of type {@link AbstractMessageMappingEPExpression}.
 */
public class MessageMappingEPDeployer
        implements ExtensionPointDeployer {

    /**
     * Creates an instance.
     */
    public MessageMappingEPDeployer() {
    }

    /**
     * Copies the message mapping document named
     * by {@link AbstractMessageMappingEPExpression#messageMappingContent}
     * into the application content holder, as
     * "WEB-INF/html/desktop/[pageName][_locale].properties" inside "inv.war".
     *
     * @param cartridgeKey
     * @param epe
     * @param env
     * @throws IOException
     */
    @Override
    public void deployExtensionPoint(CartridgeKey cartridgeKey,
            ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment env)
            throws IOException {

        final AbstractMessageMappingEPExpression mmepe =
                (AbstractMessageMappingEPExpression) epe;
        // Two segments here, "inv.war" and then the path inside it. The bundler instead uses one
        // joined entry.
        List<String> path = new ArrayList<String>();
        // A null locale gives an empty suffix and a name without an underscore, such as
        // Foo.properties.
        String suf = mmepe.messageMappingContent.getLocaleFileNameSuffix();
        path.add("inv.war");
        path.add("WEB-INF/html/desktop/" + mmepe.pageName + (suf.equals("") ? "" : ("_" + suf)) + ".properties");
        // The content is placed immediately into the application holder. No task is queued.
        env.getApplicationContentHolder().place(mmepe.messageMappingContent, path);
    }

    /**
     * Returns {@code true}.
     * @return {@code true}.
     */
    @Override
    public boolean requiresAppRedeploy(ExtensionPointExpression epe,
            ExtensionPointDeploymentEnvironment env)
            throws IOException {
        // Always true, whatever epe and env are.
        return true;
    }
}
