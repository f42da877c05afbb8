/*
 * Tracks cartridge dependencies as a graph of nodes keyed by Dependency, and saves the graph
 * between runs as one serialized set under the product-home path "deps". The constructor loads
 * that set. addDependencies registers and maps nodes, generateFulfillmentPlan orders the mapped,
 * unfulfilled nodes into strata, executePlan deploys them and marks them fulfilled, and commit
 * writes the graph back. Calls are expected in that order: planning rejects any unmapped node, and
 * flag changes are lost unless commit follows.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.cartridge.CartridgeDependency;
import oracle.communications.inventory.cartridge.CartridgeDescriptor;
import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.Dependency;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeployerFactory;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;

/**
 * Dependency manager. Manages a collection of dependencies.
 * 
 */
@Deprecated
public class DependencyManager {
  
  /**
   * One node per dependency; nodes reference each other through their dependencies sets, so the
   * values hold the whole graph.
   */
  private Map<Dependency, DependencyNode> dependencyNodeXDependency;
  
  private ExtensionPointSolutionEnvironment solutionEnvironment;
  
  private ExtensionPointDeploymentEnvironment deploymentEnvironment;
  
  public DependencyManager
    (ExtensionPointSolutionEnvironment solutionEnvironment,
     ExtensionPointDeploymentEnvironment deploymentEnvironment)
      throws IOException {
    this.solutionEnvironment = solutionEnvironment;
    this.deploymentEnvironment = deploymentEnvironment;
    dependencyNodeXDependency = new HashMap<Dependency,
     DependencyNode>();
    load();
  }
  
  /**
   * Replaces the in-memory graph with the saved one, or leaves it empty when readProductHome
   * returns null. A ClassNotFoundException is rethrown as an IOException with it as the cause, so
   * callers see one checked failure type.
   */
  private void load() throws IOException {
    dependencyNodeXDependency.clear();
    List<String> path = new ArrayList<String>();
    path.add("deps");
    ContentLocation depsContent =
      deploymentEnvironment.readProductHome(path);
    if (depsContent != null) {
      ObjectInputStream in =
        new ObjectInputStream(depsContent.getContent());
      Collection<? extends DependencyNode> nodes;
      try {
        nodes =
            (Collection<? extends DependencyNode>) in.readObject();
      } catch (ClassNotFoundException e) {
        IOException ex = new IOException();
        ex.initCause(e);
        throw ex;
      } finally {
        in.close();
      }
      // Edges between nodes come back intact because Java serialization restores shared references
      // within one stream.
      for (DependencyNode node : nodes)
        dependencyNodeXDependency.put(node.dependency, node);
    }
  }
  
  /**
   * Writes the node set to a temporary file and hands it to placeProductHome under "deps", the
   * path load reads. If writing or placement throws before the explicit delete, deleteOnExit still
   * removes the file when the JVM exits.
   */
  public void commit() throws IOException {
    List<String> path = new ArrayList<String>();
    path.add("deps");
    File tempFile =
      oracle.communications.inventory.cartridge.Util.createTempFile("mslvinv", null);
    tempFile.deleteOnExit();
    ObjectOutputStream out =
      new ObjectOutputStream(new FileOutputStream(tempFile));
    try {
      out.writeObject
        (new HashSet<DependencyNode>(dependencyNodeXDependency.values()));
    } finally {
      out.close();
    }
    deploymentEnvironment.placeProductHome(new ContentLocation
      (new FileSystemContentContext(), new FileSystemContentID
       (tempFile)), path);
    tempFile.delete();
  }
    
  /**
   * Registers each dependency, then maps unmapped nodes until none remain. With redeploy true, a
   * known node is reset to unmapped, unfulfilled and edgeless, so it is resolved and deployed
   * again. Without it, known nodes keep their state.
   */
  public void addDependencies(Collection<Dependency> deps,
                              boolean redeploy)
      throws MissingDependencyException, IOException {
    for (Dependency dep : deps) {
      if (dependencyNodeXDependency.containsKey(dep)) {
        if (redeploy) {
          DependencyNode node =
            dependencyNodeXDependency.get(dep);
          node.isMapped = false;
          node.isFulfilled = false;
          node.dependencies.clear();
        }
      } else {
        DependencyNode node = new DependencyNode(dep, false);
        dependencyNodeXDependency.put(dep, node);
      }
    }
    // Mapping can add new unmapped nodes, so the scan restarts after each one. Example: A needs B
    // and B needs C. The passes map A (adding B), then B (adding C), then C, and the fourth pass
    // finds nothing and stops.
    for (;;) {
      DependencyNode node = null;
      for (DependencyNode dnode :
           dependencyNodeXDependency.values()) {
        // A node is accepted when it is unmapped and unfulfilled, and is then picked, or when it
        // is hard and mapped. Any other mix, such as fulfilled but unmapped, throws
        // IllegalStateException. When several nodes are unmapped, the last one seen is picked.
        if ((dnode.isSoft && !dnode.isMapped && !dnode.isFulfilled) ||
            (!dnode.isSoft && !dnode.isMapped && !dnode.isFulfilled))
          node = dnode;
        else if ((!dnode.isSoft && dnode.isMapped && !dnode.isFulfilled)
                 || (!dnode.isSoft && dnode.isMapped &&
                     dnode.isFulfilled))
          ;
        else
          throw new IllegalStateException();
      }
      if (node == null) break;
      // A picked soft node ends the call with UnsupportedOperationException instead of being
      // mapped.
      if (node.isSoft && !node.isMapped && !node.isFulfilled) {
        throw new UnsupportedOperationException();
      } else if (!node.isSoft && !node.isMapped && !node.isFulfilled)
        mapDependency(node);
      else if (!((!node.isSoft && node.isMapped &&
                  !node.isFulfilled) || (!node.isSoft &&
                  node.isMapped && node.isFulfilled)))
        throw new IllegalStateException();
    }
  }

  /**
   * Throws IllegalArgumentException for an unknown dependency; the change stays in memory until
   * commit.
   */
  public void setFulfilled(Dependency dependency,
                                   boolean isFulfilled) {
    DependencyNode node = dependencyNodeXDependency.get(dependency);
    if (node == null)
      throw new IllegalArgumentException();
    node.isFulfilled = isFulfilled;
  }

  /**
   * Throws IllegalArgumentException for an unknown dependency; a node set unmapped is mapped again
   * by the next addDependencies call.
   */
  public void setMapped(Dependency dependency, boolean isMapped) {
    DependencyNode node = dependencyNodeXDependency.get(dependency);
    if (node == null)
      throw new IllegalArgumentException();
    node.isMapped = isMapped;
  }

  /**
   * Each pass collects the mapped, unfulfilled nodes whose dependencies are all fulfilled or
   * planned in an earlier pass, and the passes stop at the first empty stratum. Example: A needs B
   * and B needs C, none fulfilled, so the plan is {C}, {B}, {A}; with C already fulfilled it is
   * {B}, {A}. Nodes in a dependency cycle never become ready and are left out.
   */
  public List<Collection<Dependency>> generateFulfillmentPlan() {
    List<Collection<Dependency>> plan =
      new ArrayList<Collection<Dependency>>();
    Collection<Dependency> planned = new HashSet<Dependency>();
    for (;;) {
      Collection<Dependency> stratum =
        new HashSet<Dependency>();
      for (DependencyNode node : dependencyNodeXDependency.values()) {
        if (planned.contains(node.dependency))
          continue;
        else if (!node.isSoft && node.isMapped && !node.isFulfilled)
        {
          // planned does not yet hold this pass's stratum, so a node and its dependency never
          // share a stratum.
          boolean ready = true;
          for (DependencyNode dnode : node.dependencies)
            if (!(!dnode.isSoft && dnode.isMapped &&
                  dnode.isFulfilled) &&
                !planned.contains(dnode.dependency)) {
              ready = false;
              break;
            }
          if (ready)
            stratum.add(node.dependency);
        }
        else if (!node.isSoft && node.isMapped && node.isFulfilled)
          ;
        else if ((node.isSoft && !node.isMapped &&
                  !node.isFulfilled) ||
                 (!node.isSoft && !node.isMapped &&
                  !node.isFulfilled))
          throw new IllegalStateException();
        else
          throw new IllegalStateException();
      }
      planned.addAll(stratum);
      if (stratum.isEmpty()) break;
      plan.add(stratum);
    }
    return plan;
  }             
    
  /**
   * Deploys stratum by stratum, so each cartridge's dependencies are deployed before it. A node is
   * marked fulfilled only after deployCartridge returns, so after a failure the earlier nodes stay
   * fulfilled and the rest do not.
   */
  public void executePlan(List<Collection<Dependency>> plan)
      throws IOException {
    for (Collection<Dependency> stratum : plan) {
      for (Dependency dep : stratum) {
        if (dep instanceof CartridgeDependency) {
          CartridgeDependency xdep = (CartridgeDependency) dep;
          Collection<CartridgeDescriptor> carts =
            solutionEnvironment.getCartridgeDescriptors();
          Map<CartridgeKey, CartridgeDescriptor> cartXKey =
          new HashMap<CartridgeKey, CartridgeDescriptor>();
          for (CartridgeDescriptor cart : carts)
            cartXKey.put(new CartridgeKey(cart.getName(),
              cart.getVersion()), cart);
          CartridgeDescriptor cart =
            cartXKey.get(new CartridgeKey(xdep.name, xdep.version));
          // A planned cartridge that is no longer in the solution environment stops the whole run
          // with an IOException.
          if (cart == null)
            throw new IOException("unresolve cartridge dependency " +
                                  xdep.name + " (" + xdep.version +
                                  ")");
          deployCartridge(cart, deploymentEnvironment);                          
          DependencyNode node =
            dependencyNodeXDependency.get(dep);
          if (node == null)
            throw new IllegalArgumentException();
          node.isFulfilled = true;
        } else
          throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Finds the cartridge descriptor by name and version and links a node for each dependency it
   * declares. An existing node is reused, so a shared dependency stays one node. New nodes start
   * unmapped, which is how the addDependencies loop finds them. A missing descriptor raises
   * MissingCartridgeDependency with the key, and other dependency kinds are unsupported.
   */
  private void mapDependency(DependencyNode node)
      throws MissingDependencyException, IOException {
    if (node.dependency instanceof CartridgeDependency) {
      CartridgeDependency dep =
        (CartridgeDependency) node.dependency;
      Collection<CartridgeDescriptor> carts =
        solutionEnvironment.getCartridgeDescriptors();
      Map<CartridgeKey, CartridgeDescriptor> cartXKey =
        new HashMap<CartridgeKey, CartridgeDescriptor>();
      for (CartridgeDescriptor cart : carts)
        cartXKey.put(new CartridgeKey(cart.getName(),
                                      cart.getVersion()), cart);
      CartridgeDescriptor cart =
        cartXKey.get(new CartridgeKey(dep.name, dep.version));
      if (cart == null)
        throw new MissingCartridgeDependency
          (new CartridgeKey(dep.name, dep.version));
      Collection<Dependency> deps = cart.getDependencies();
      for (Dependency ddep : deps) {
        DependencyNode dnode =
          dependencyNodeXDependency.get(ddep);
        if (dnode == null) {
          dnode = new DependencyNode(ddep, false);
          dependencyNodeXDependency.put(ddep, dnode);
        }
        node.dependencies.add(dnode);
      }
      node.isMapped = true;
    } else
      throw new UnsupportedOperationException();
  }
  
  /**
   * Prints a progress line to standard error, then rethrows whatever the internal step throws,
   * cast back to IOException, Error or RuntimeException.
   */
  private void deployCartridge
    (CartridgeDescriptor cart,
     ExtensionPointDeploymentEnvironment env) throws IOException {
    System.err.println("Installing cartridge " + cart.getName() +
                       " (" + cart.getVersion() + ")");
    try {
      deployCartridgeInternal(cart, env);
    } catch (Throwable e) {
      if (e instanceof IOException)
        throw (IOException) e;
      else if (e instanceof Error)
        throw (Error) e;
      else
        throw (RuntimeException) e;
    }
  }
  
  /**
   * Groups the cartridge's extension-point expressions by the deployer type found from each
   * expression's class name, then deploys each group with that type's deployer. An expression with
   * no type fails with an IOException before anything is deployed. Group order follows HashMap
   * iteration. The result is true when any deployer says its expression needs an application
   * redeploy.
   */
  @Deprecated
  private boolean deployCartridgeInternal
    (CartridgeDescriptor cart,
     ExtensionPointDeploymentEnvironment env) throws IOException {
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
    boolean redeploy = false;
    for (Map.Entry<String, Collection<ExtensionPointExpression>>
         entry : epesXDeployerType.entrySet()) {
      String deployerType = entry.getKey();
      Collection<ExtensionPointExpression> depes = entry.getValue();
      ExtensionPointDeployer deployer = 
        ExtensionPointDeployerFactory.getEPDeployer(deployerType);
      for (ExtensionPointExpression epe : depes) {
        deployer.deployExtensionPoint
          (cart.getCartridgeKey(), epe, env);
        if (deployer.requiresAppRedeploy(epe, env))
          redeploy = true;
      }
    }
    return redeploy;
  }
  
  /**
   * dependencies holds the nodes this one needs, isMapped means those edges were resolved from the
   * descriptor, and isFulfilled means the cartridge was deployed; new nodes start with neither
   * flag set.
   */
  @Deprecated
  private static class DependencyNode implements Serializable {
    
    public Dependency dependency;
    
    public Collection<DependencyNode> dependencies;
    
    public boolean isSoft;
    
    public boolean isMapped;
    
    public boolean isFulfilled;
    
    public DependencyNode(Dependency dependency, boolean isSoft) {
      this.dependency = dependency;
      this.dependencies = new HashSet<DependencyNode>();
      this.isSoft = isSoft;
      this.isMapped = false;
      this.isFulfilled = false;
    }
    
  }
  @Deprecated
  public static class MissingDependencyException extends
      Exception { }

  /**
   * Raised when no descriptor matches the required name and version; key holds that pair.
   */
  @Deprecated
  public static class MissingCartridgeDependency extends
      MissingDependencyException {

    public CartridgeKey key;
    
    public MissingCartridgeDependency(CartridgeKey key) {
      this.key = key;
    }
    
  }
  
}
