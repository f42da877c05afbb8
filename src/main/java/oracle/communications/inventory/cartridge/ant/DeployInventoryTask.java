/*
 * Ant task that deploys cartridges into a product home. Nested cartridge elements name cartridges
 * by name and version, and nested cartridge-file elements name archives. execute passes each
 * archive to Util.compileCartridgeWorkList together with the shared key set and work collections,
 * then deploys the key set. Intermediate files gathered along the way are deleted whether or not
 * deployment succeeds. Afterwards, if a result file was given, it marks whether an
 * application-server redeploy is needed: it is created empty when a redeploy is needed, and
 * deleted otherwise. In the second case remote tasks are also run.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.communications.inventory.cartridge.CartridgeDescriptor;
import oracle.communications.inventory.cartridge.deploy.DependencyManager;
import oracle.communications.inventory.cartridge.deploy.InventoryDeployer;
import oracle.communications.inventory.cartridge.deploy.Util;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileList;

public class DeployInventoryTask extends Task {
    private File solutionFile = null;
    private File productHome = null;
    private boolean isRedeploy = false;
    private File resultFile = null;
    
    /**
     * Keys from nested cartridge elements. This same collection goes into compileCartridgeWorkList
     * for every archive before deployInventory reads it.
     */
    private Collection<oracle.communications.inventory.cartridge.CartridgeKey> carts =
            new HashSet<oracle.communications.inventory.cartridge.CartridgeKey>();
    private Collection<File> carFiles = new HashSet<File>();

    public DeployInventoryTask() {}

    public void setSolution(File solutionFile) {
        this.solutionFile = solutionFile;
    }

    public void setHome(File productHome) {
        this.productHome = productHome;
    }

    public void setRedeploy(boolean isRedeploy) {
        this.isRedeploy = isRedeploy;
    }

    public void setResultFile(File resultFile) {
        this.resultFile = resultFile;
        // Creates the parent directories as soon as the attribute is set, so the empty marker file
        // can be written later. getAbsoluteFile gives a bare file name a non-null parent.
        resultFile.getAbsoluteFile().getParentFile().mkdirs();
    }

    public CartridgeKey createCartridge() {
        return new CartridgeKey();
    }

    public void addConfiguredCartridge(CartridgeKey key) {
        // Converts the Ant bean into the domain key. An attribute that was left out stays null in
        // the key.
        this.carts.add(new oracle.communications.inventory.cartridge.CartridgeKey(key.name,
                                                                                  key.version));
    }

    public FileList.FileName createCartridgeFile() {
        return new FileList.FileName();
    }

    public void addConfiguredCartridgeFile(FileList.FileName file) {
        this.carFiles.add(new File(file.getName()));
    }

    public void execute() throws BuildException {
        InventoryDeployer deployer = new InventoryDeployer();

        if (isRedeploy) {
            System.setProperty("com.metasolv.cartridge.isDevEnv", "true");
        }
        
        Collection<File> cartridgeFiles = new HashSet<File>();
        Collection<CartridgeDescriptor> cartridgeDescriptors = new HashSet<CartridgeDescriptor>();
        Map<oracle.communications.inventory.cartridge.CartridgeKey,Boolean> redeployXCartridgeKey =
                new HashMap<oracle.communications.inventory.cartridge.CartridgeKey,Boolean>();
        Collection<File> intermediateCartridgeFiles = new HashSet<File>();
        
        boolean appRedeploy = false;
        try {
            for (File carFile : this.carFiles) {
                // The compound OR keeps the flag true once any archive reports that a redeploy is
                // needed, and every archive is still processed.
                appRedeploy |= Util.compileCartridgeWorkList(carFile, this.solutionFile, this.productHome, 
                        cartridgeFiles, this.carts, cartridgeDescriptors, redeployXCartridgeKey, intermediateCartridgeFiles);
            }
            
            deployer.deployInventory(this.carts, this.solutionFile,
                                     this.productHome, isRedeploy);
        } catch (DependencyManager.MissingDependencyException e) {
            e.printStackTrace();
            throw new BuildException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BuildException(e);
        } finally {
            // Runs on success and on failure. Delete results are not checked, so a file that can't
            // be removed is silently left behind.
            for (File fl : intermediateCartridgeFiles) {
                fl.delete();
            }
        }
        
        // framework redeploy support for cartridge 
        if (appRedeploy) {
            System.err.println("Application server redeploy required");
            if (this.resultFile != null) {
                try {
                    // Opening and closing the stream creates or truncates the file to zero bytes.
                    // The file's presence is the only signal.
                    OutputStream out = new FileOutputStream(this.resultFile);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new BuildException(e);
                }
            }
        } else {
            if (this.resultFile != null) {
                // Removes a marker left by an earlier run that needed a redeploy.
                this.resultFile.delete();
            }
            Util.remoteRunTasks();
        }        
    }

    /**
     * Bean for a nested cartridge element. Its public fields are read directly by
     * addConfiguredCartridge.
     */
    public static class CartridgeKey {
        public String name = null;
        public String version = null;

        public CartridgeKey() {
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
