/*
 * Deploys cartridges named by key, one after another in collection order, with no dependency
 * resolution. For each key it finds the matching descriptor in the solution environment, then
 * passes each of the cartridge's extension-point expressions to the deployer registered for its
 * type. A key with no descriptor stops the run with an IOException, and cartridges deployed before
 * it stay deployed.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.cartridge.CartridgeDescriptor;
import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeployerFactory;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;

public class DeploymentManager {
  private ExtensionPointSolutionEnvironment solutionEnvironment;
  private ExtensionPointDeploymentEnvironment deploymentEnvironment;
  private static Log log = LogFactory.getLog(DeploymentManager.class);
  /**
   * Read once when the instance is built, so later log-level changes do not affect this instance.
   */
  private final boolean debugEnabled = log.isDebugEnabled();
  
  public DeploymentManager(ExtensionPointSolutionEnvironment solutionEnvironment, ExtensionPointDeploymentEnvironment deploymentEnvironment) {
	this.solutionEnvironment = solutionEnvironment;
    this.deploymentEnvironment = deploymentEnvironment;
  }
  
  
  
  public void executeDeploy(Collection<CartridgeKey> cartKeys) throws IOException {
	  // Logs only the first key, or null when the collection is empty.
	  if(debugEnabled) log.debug("", new Object[]{"executeDeploy -->start() for Cartridge " + (cartKeys.isEmpty() ? null : cartKeys.iterator().next())});
	  for (CartridgeKey cartKey : cartKeys) 
	  {
	    // The descriptor map is rebuilt for every key.
	    Collection<CartridgeDescriptor> carts = solutionEnvironment.getCartridgeDescriptors();
	    Map<CartridgeKey, CartridgeDescriptor> cartXKey = new HashMap<CartridgeKey,CartridgeDescriptor>();
	    for (CartridgeDescriptor cart : carts)
	      cartXKey.put(new CartridgeKey(cart.getName(),  cart.getVersion()), cart);
	    // Changes the caller's key object itself, so the caller sees the new version afterward:
	    // "7.3.0" becomes "7.3.0_b0", while "7.3.0_b4" is left unchanged.
	    if(  !cartKey.version.contains("_b")){	
	       //To call deployer we need to version similar as cartridge deployed.
		   cartKey.version = cartKey.version.concat("_b0");
	    }
	    
	    CartridgeDescriptor cart = cartXKey.get(cartKey );
	    if (cart == null)
	      throw new IOException("Cartridge not assembled properley " + cartKey.name + " (" + cartKey.version + ")"); 
	    
	    deployCartridge(cart, deploymentEnvironment);
	  }
	  if(debugEnabled) log.debug("", new Object[]{"executeDeploy -->end"});
  }
 
  
  /**
   * Groups the expressions by the deployer type found from each expression's class name, failing
   * with a message-less IOException if any has none, then deploys each group. Unlike
   * DependencyManager, it never asks a deployer whether the application must be redeployed.
   */
  private void deployCartridge( CartridgeDescriptor cart, ExtensionPointDeploymentEnvironment deploymentEnvironment) throws IOException {
	  if(debugEnabled) log.debug("", new Object[]{"deployCartridge -->start() for Cartridge " + cart.getCartridgeKey()});
	  System.err.println("Installing cartridge " + cart.getName() +
              " (" + cart.getVersion() + ")");
	    Collection<ExtensionPointExpression> epes =
	    cart.getExtensionPointExpressions();
	   Map<String, Collection<ExtensionPointExpression>>
	    epesXDeployerType =
	     new HashMap<String, Collection<ExtensionPointExpression>>();
	   for (ExtensionPointExpression epe : epes) {
	     String epDeployerType =
	       ExtensionPointDeployerFactory.getEPDeployerType
	       (epe.getClass().getName());
	     if (epDeployerType == null)
	       throw new IOException();
	     Collection<ExtensionPointExpression> depes =
	       epesXDeployerType.get(epDeployerType);
	     if (depes == null) {
	       depes = new HashSet<ExtensionPointExpression>();
	       epesXDeployerType.put(epDeployerType, depes);
	     }
	     depes.add(epe);
	   }
	   for (Map.Entry<String, Collection<ExtensionPointExpression>> entry :
	        epesXDeployerType.entrySet()) {
	     String deployerType = entry.getKey();
	     Collection<ExtensionPointExpression> depes = entry.getValue();
	     // Group order follows HashMap iteration, so the order across deployer types is not fixed.
	     ExtensionPointDeployer deployer = ExtensionPointDeployerFactory.getEPDeployer(deployerType);
	     for (ExtensionPointExpression epe : depes) {
	       deployer.deployExtensionPoint(cart.getCartridgeKey(), epe, deploymentEnvironment);
	     }
	   }
  }
}
