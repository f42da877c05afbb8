package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.cartridge.deploy.CartridgeUninstaller;
import oracle.communications.inventory.cartridge.deploy.NoSuchCartridgeException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 *
 * The UninstallCartridgeTask is a Task to uninstall cartridges
 *
 */
public class UninstallCartridgeTask extends Task {

    private File solutionFile = null;
    private File productHome = null;
    private File resultFile = null;
    private boolean failOnNoCartridge = false;
    /**
     * Keys are collected in a set, so how duplicates are treated follows CartridgeKey equality.
     */
    private Collection<oracle.communications.inventory.cartridge.CartridgeKey> carts = new HashSet<oracle.communications.inventory.cartridge.CartridgeKey>();

    /** Constructor. */
    public UninstallCartridgeTask() {}

    /**
     * Sets the solutionFile
     * @param solutionFile solutionFile
     */
    public void setSolution(File solutionFile) {
        this.solutionFile = solutionFile;
    }

    /**
     * Sets the product home file
     * @param productHome product home file
     */
    public void setHome(File productHome) {
        this.productHome = productHome;        
    }

    /**
     * Sets the result file
     * @param resultFile result file
     */
    public void setResultFile(File resultFile) {
        this.resultFile = resultFile;
        // The result file's parent directories are created as soon as the attribute is set, before
        // execute runs. getAbsoluteFile resolves a relative path against the working directory.
        resultFile.getAbsoluteFile().getParentFile().mkdirs();
    }

    /**
     * Sets the failOnNoCartridge boolean
     * @param failOnNoCartridge failOnNoCartridge
     */
    public void setFailOnNoCartridge(boolean failOnNoCartridge) {
        this.failOnNoCartridge = failOnNoCartridge;
    }

    /**
     * Creates an anteater for cartridges to uninstall
     * @return anteater
     */
    public CartridgeKey createCartridge() {
        return new CartridgeKey();
    }

    /**
     * Takes in afore lazy anteaters and adds them to the list of carts to uninstall
     * @param key anteater
     */
    public void addConfiguredCartridge(CartridgeKey key) {
        // Converts the nested Ant element into the domain key. name and version stay null if their
        // attributes were omitted.
        carts.add(new oracle.communications.inventory.cartridge.CartridgeKey(key.name, key.version));
    }

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {

        CartridgeUninstaller uninstaller = new CartridgeUninstaller();
        Map<oracle.communications.inventory.cartridge.CartridgeKey, Collection<Throwable>> exceptionsXKey = uninstaller
                .uninstallCartridges(carts, solutionFile, productHome);
        boolean isException = false;
        // Cartridges with no entry in the exception map were uninstalled without error. If any
        // exist, there is redeploy work to do.
        Set<oracle.communications.inventory.cartridge.CartridgeKey> noExs = new HashSet<oracle.communications.inventory.cartridge.CartridgeKey>(carts);
        noExs.removeAll(exceptionsXKey.keySet());
        boolean isWork = !noExs.isEmpty();
        for (Map.Entry<oracle.communications.inventory.cartridge.CartridgeKey, Collection<Throwable>> entry : exceptionsXKey
                .entrySet()) {
            Collection<Throwable> throwables = entry.getValue();
            // Unless failOnNoCartridge is set, a key whose only failure is a
            // NoSuchCartridgeException is skipped. It neither fails the build nor counts as work.
            if (!failOnNoCartridge && throwables != null
                    && throwables.size() == 1
                    && throwables.toArray(new Throwable[0])[0] instanceof NoSuchCartridgeException) {
                continue;
            }
            // Any other non-empty failure list aborts the build, and the loop stops at the first
            // one. A null or empty list counts as a successful uninstall.
            if (throwables != null && !throwables.isEmpty()) {
                isException = true;
                break;
            } else {
                isWork = true;
            }
        }
        if (isException) {
            throw new BuildException(exceptionsXKey.toString());
        }
        // Nothing was uninstalled, for example because every cartridge was absent. The application
        // redeploy is then skipped.
        if (!isWork) {
            return;
        }
        try {
            // The redeploy receives all requested keys; those skipped as absent have nothing to
            // redeploy there.
            uninstaller.redeployApp(solutionFile, productHome, carts, resultFile);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    /**
     * The CartridgeKey forms for unloading
     *
     */
    public static class CartridgeKey {
        public String name = null;
        public String version = null;

        /**
         * Sets the name
         * @param name name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Sets the version
         * @param version version
         */
        public void setVersion(String version) {
            this.version = version;
        }
    }
}
