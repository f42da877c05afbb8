/*
 * Deploys an AspectJ AOP rules extension point into a deployment environment. It first merges the
 * expression's aop XML into META-INF/aop.xml inside APP-INF/lib/mslv-aop-filter.jar of the
 * application content holder, then, if a nested rule-set expression exists, registers an
 * IngestTask for its extent XML and oid under the cartridge key. requiresAppRedeploy reports true
 * for every expression.
 */
package oracle.communications.inventory.cartridge.ajaoprulesep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentHolder;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.deploy.IngestTask;

public class AspectJAOPRulesEPDeployer
  implements ExtensionPointDeployer
{
  public void deployExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env)
    throws IOException
  {
    List ajaopXMLPath = new ArrayList();
    ajaopXMLPath.add("APP-INF/lib/mslv-aop-filter.jar");
    ajaopXMLPath.add("META-INF/aop.xml");
    List ajaopEPDirectoryPath = new ArrayList();
    ajaopEPDirectoryPath.add("APP-INF/classes/data/extension-points.txt");
    List ajaopEPRuleSetDirectoryPath = new ArrayList();
    ajaopEPRuleSetDirectoryPath.add("APP-INF/classes/data/extension-point-ruleset.txt");
    // The same flag controls replacing a differing aop XML entry and is passed to the IngestTask.
    boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
    deployExtensionPoint(cartridgeKey, epe, env, ajaopXMLPath, overwrite);
    AbstractAspectJAOPRulesEPExpression sepe = 
      (AbstractAspectJAOPRulesEPExpression)epe;

    // The ingest task is added only after the aop XML merge has succeeded, and only when a nested
    // rule-set expression exists.
    if (sepe.ruleSetEPExpression != null) {
      IngestTask task = new IngestTask(
        sepe.ruleSetEPExpression.extentXMLContent, 
        sepe.ruleSetEPExpression.oid, 
        overwrite);

      env.addTask(cartridgeKey, task);
    }
  }

  public boolean requiresAppRedeploy(ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env)
    throws IOException
  {
    return true;
  }

  private void deployExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe, ExtensionPointDeploymentEnvironment env, List<String> ajaopXMLPath, boolean overwrite)
    throws IOException
  {
    AbstractAspectJAOPRulesEPExpression arepe = (AbstractAspectJAOPRulesEPExpression)epe;

    // The merge goes into the application content holder, and the location it returns is
    // discarded, unlike in the bundler.
    ContentHolder holder = env.getApplicationContentHolder();

    AspectJUtil.mergeAspectJXMLContents(arepe.AJAOPXMLContent, arepe.name, holder, ajaopXMLPath, overwrite);
  }
}
