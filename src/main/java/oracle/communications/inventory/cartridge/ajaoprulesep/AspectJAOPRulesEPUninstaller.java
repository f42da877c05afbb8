/*
 * Uninstalls an AspectJ AOP rules extension point in two stages. It first strips the named
 * concrete aspect from the aspect configuration in the application content. It then queues a task
 * that deletes the stored extension point objects later in deployment. It always reports that the
 * application must be redeployed.
 */
package oracle.communications.inventory.cartridge.ajaoprulesep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.deploy.ExtensionPointUninstaller;

public class AspectJAOPRulesEPUninstaller
    implements ExtensionPointUninstaller
{

  @Override
  public boolean requiresAppRedeploy(ExtensionPointExpression epe,
      ExtensionPointDeploymentEnvironment env)
      throws IOException
  {
    return true;
  }

  @Override
  public void uninstallExtensionPoint(CartridgeKey cartridgeKey,
      ExtensionPointExpression epe,
      ExtensionPointDeploymentEnvironment env)
      throws IOException
  {
    // The cast assumes the expression came from the matching AspectJ AOP rules parser; any other
    // expression type fails with ClassCastException.
    AbstractAspectJAOPRulesEPExpression depe =
        (AbstractAspectJAOPRulesEPExpression) epe;
    /*
     * now remove stuff from configuration
     */
    List<String> ajaopXMLPath = new ArrayList<String>();
    // The path names the library jar first and then the entry within it that holds the aspect
    // configuration.
    ajaopXMLPath.add("APP-INF/lib/mslv-aop-filter.jar");
    ajaopXMLPath.add("META-INF/aop.xml");
    AspectJUtil.removeAspectJXMLContents(depe.name,
        env.getApplicationContentHolder(), ajaopXMLPath);
    /*
     * now do the object removal
     */
    env.addTask(cartridgeKey, new RemoveAJAOPRulesTask(depe.name));
  }

}
