package oracle.communications.inventory.cartridge.deploy;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.cartridge.CartridgeDependency;
import oracle.communications.inventory.cartridge.CartridgeDescriptor;
import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentHolder;
import oracle.communications.inventory.cartridge.DefaultEPSolutionEnvironment;
import oracle.communications.inventory.cartridge.Dependency;
import oracle.communications.inventory.cartridge.ExtensionPointDeployer;
import oracle.communications.inventory.cartridge.ExtensionPointDeployerFactory;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;
import oracle.communications.inventory.cartridge.FileSystemContentHolder;
import oracle.communications.inventory.cartridge.SolutionArchive;

public class InventoryDeployer {

   private static Log log = LogFactory.getLog(InventoryDeployer.class);
   /**
    * Read once per instance, so a later change to the log level is not seen.
    */
   private final boolean debugEnabled = log.isDebugEnabled();
    
    /**
     * Deploy a list of cartridges
     *
     * @param keys             keys for the cartridges to deploy
     * @param solutionFile     solution file to extract contents into
     * @param mslvHome         the local MSLV installation path
     * @param isRedeploy       is it a redeploy
     * @throws DependencyManager.MissingDependencyException
     *                             if any cross-cartridge dependencies aren't met
     * @throws IOException         if any issues occur reading or writing
     */
    @Deprecated
    public void deployInventory(Collection<CartridgeKey> keys, File solutionFile, File mslvHome, boolean isRedeploy) throws DependencyManager.MissingDependencyException, IOException {
        Collection<Dependency> cartridgeDeps = new HashSet<Dependency>();
        for (CartridgeKey key : keys) {
            cartridgeDeps.add(new CartridgeDependency(key.name, key.version));
        }

        ContentHolder content;
        // A regular file is read as a solution archive; anything else as a directory.
        if (solutionFile.isFile()) {
            content = new SolutionArchive(solutionFile);
        } else {
            content = new FileSystemContentHolder(solutionFile);
        }
        ExtensionPointSolutionEnvironment solutionEnv = new DefaultEPSolutionEnvironment(content);
        ExtensionPointDeploymentEnvironment env = new DefaultEPDeploymentEnvironment(solutionFile, mslvHome);
        DependencyManager dependencyManager = new DependencyManager(solutionEnv, env);
        // Dependencies must be added before solutionEnv is committed and the plan is generated.
        dependencyManager.addDependencies(cartridgeDeps, isRedeploy);
        solutionEnv.commit();
        List<Collection<Dependency>> plan = dependencyManager.generateFulfillmentPlan();
        dependencyManager.executePlan(plan);
        dependencyManager.commit();
        // Runs only if executing the plan did not throw, so a failed deploy leaves env
        // uncommitted.
        env.commit();
    }

   /**
     * Deploy a list of cartridges
     *
     * @param keys             keys for the cartridges to deploy
     * @param solutionFile     solution file to extract contents into
     * @param mslvHome         the local MSLV installation path
     * @throws IOException         if any issues occur reading or writing
     */
    public void deployInventory(Collection<CartridgeKey> keys, File solutionFile, File mslvHome) throws IOException {
       if (debugEnabled){
           // Only the first key is logged; with debug on, an empty keys collection throws
           // NoSuchElementException here.
           log.debug("", new Object[] {"deployInventory -->start() for Cartridge " + keys.iterator().next()});
       }
        Collection<Dependency> cartridgeDeps = new HashSet<Dependency>();
        for (CartridgeKey key : keys) {
            cartridgeDeps.add(new CartridgeDependency(key.name, key.version));
        }
        ContentHolder content;
        if (solutionFile.isFile()) {
            content = new SolutionArchive(solutionFile);
        } else {
            content = new FileSystemContentHolder(solutionFile);
        }
        ExtensionPointSolutionEnvironment solutionEnv = new DefaultEPSolutionEnvironment(content);
        ExtensionPointDeploymentEnvironment env = new DefaultEPDeploymentEnvironment(solutionFile, mslvHome);

        DeploymentManager depMgr = new DeploymentManager(solutionEnv, env);
        // The solution environment is committed before deploying, so its contents are in place for
        // executeDeploy.
        solutionEnv.commit();
        depMgr.executeDeploy(keys);
        // Reached only when executeDeploy returns normally.
        env.commit();
        if (debugEnabled){
              log.debug("", new Object[] {"deployInventory -->stop()"});
        }
    }

    /**
     * Predetermine if a cartridge requires an app redeploy.
     * @param cartridge        cartridge descriptor
     * @param solutionFile     solution file to extract contents into
     * @param mslvHome         the local MSLV installation path
     * @return whether the cartridge deploy will require an app redeploy
     * @throws IOException     if it can't extract cartridge resources
     */
    public boolean requiresAppRedeploy(CartridgeDescriptor cartridge, File solutionFile, File mslvHome) throws IOException {
       if (debugEnabled) {
         log.debug("", new Object[] {"requiresAppRedeploy -->start() for Cartridge " + cartridge.getCartridgeKey()});
       }
       ExtensionPointDeploymentEnvironment env = new DefaultEPDeploymentEnvironment(solutionFile, mslvHome);
        Collection<ExtensionPointExpression> expressions = cartridge.getExtensionPointExpressions();
        boolean redeploy = false;
        for (ExtensionPointExpression expression : expressions) {
            // The deployer is chosen by the concrete class name of the expression.
            ExtensionPointDeployer deployer = ExtensionPointDeployerFactory.getEPDeployer(ExtensionPointDeployerFactory.getEPDeployerType(expression.getClass().getName()));
            if (deployer.requiresAppRedeploy(expression, env)) {
                redeploy = true;
                // One expression needing a redeploy settles the answer, so the rest are not
                // checked.
                break;
            }
        }
        env.commit();
        if (debugEnabled) {
          log.debug("", new Object[] {"requiresAppRedeploy -->stop(). Return value is " + redeploy});
        }
        return redeploy;
    }

    /**
     * Arguments: solution file, local installation path, then cartridge keys or cartridge files.
     */
    public static void main(String[] args) {
        InventoryDeployer deployer = new InventoryDeployer();
        File sarFile = new File(args[0]);
        File mslvHome = new File(args[1]);
        Collection<CartridgeKey> keys = new HashSet<CartridgeKey>();
        Collection<File> files = new HashSet<File>();
        // arguments of the form name:version are cartridge keys, anything else is a cartridge file
        for (int i = 2; i < args.length; i++) {
            int separator = args[i].indexOf(":");
            if (separator == -1) {
                files.add(new File(args[i]));
            } else {
                // Split at the first colon, so "a:1.0" gives name "a" and version "1.0", and
                // "a:b:c" gives version "b:c".
                keys.add(new CartridgeKey(args[i].substring(0, separator), args[i].substring(separator + 1)));
            }
        }
        Collection<File> cartridgeFiles = new HashSet<File>();
        Collection<CartridgeDescriptor> cartridgeDescriptors = new HashSet<CartridgeDescriptor>();
        Map<CartridgeKey, Boolean> redeployByKey = new HashMap<CartridgeKey, Boolean>();
        Collection<File> intermediateCartridgeFiles = new HashSet<File>();
        boolean appRedeploy = false;
        try {
            for (File carFile : files) {
                // Any one cartridge that needs an app redeploy makes the whole run need one.
                appRedeploy |= Util.compileCartridgeWorkList(carFile, sarFile, mslvHome, cartridgeFiles, keys, cartridgeDescriptors, redeployByKey, intermediateCartridgeFiles);
            }
            // Boolean.getBoolean is true only when the system property equals "true", ignoring
            // case.
            deployer.deployInventory(keys, sarFile, mslvHome, Boolean.getBoolean("com.metasolv.cartridge.isDevEnv"));
        } catch (DependencyManager.MissingDependencyException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        } finally {
            // System.exit in the catch blocks does not return, so this cleanup runs only when no
            // checked exception was caught.
            for (File file : intermediateCartridgeFiles) {
                file.delete();
            }
        }
        // Remote tasks run only when no cartridge needs an app redeploy.
        if (!appRedeploy) {
            Util.remoteRunTasks();
        }
    }

}
