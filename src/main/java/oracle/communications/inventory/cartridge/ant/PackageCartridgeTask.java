/*
 * Ant task that packages a cartridge. The name, version, output file and record file come from
 * attributes, and dependencies come from nested elements. execute passes all of them to
 * CartridgePackager. An IOException is printed and rethrown as a BuildException.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.CartridgePackager;
import oracle.communications.inventory.cartridge.Dependency;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class PackageCartridgeTask extends Task {
    private String cartridgeName = null;
    private String cartridgeVersion = null;
    private File outputFile = null;
    private File epeRecordFile = null;
    
    private Collection<Dependency> deps = new HashSet<Dependency>();
    private boolean isRepackage = false;

    public PackageCartridgeTask() {}

    public void setName(String cartridgeName) {
        this.cartridgeName = cartridgeName;
    }

    public void setVersion(String cartridgeVersion) {
        this.cartridgeVersion = cartridgeVersion;
    }

    public void setOutput(File outputDir) {
        // Stored as the output file and passed to packageCartridge as its last argument.
        this.outputFile = outputDir;
    }

    public void setRecord(File epeRecordFile) {
        this.epeRecordFile = epeRecordFile;
    }

    public CartridgeDependency createCartridgeDependency() {
        return new CartridgeDependency();
    }

    public void addConfiguredCartridgeDependency(CartridgeDependency dep) {
        // Converts the Ant bean into the domain dependency. An attribute that was left out stays
        // null.
        this.deps.add(new oracle.communications.inventory.cartridge.CartridgeDependency(dep.name,
                                                                                        dep.version));
    }

    public void setRepackage(boolean isRepackage) {
        this.isRepackage = isRepackage;
    }

    public void execute() throws BuildException {
        CartridgePackager packager = new CartridgePackager();

        if (isRepackage) {
            // This JVM-wide property is not cleared here, so it stays set after the task ends.
            System.setProperty("com.metasolv.cartridge.isDevEnv", "true");
        }

        try {
            packager.packageCartridge(this.cartridgeName,
                                      this.cartridgeVersion,
                                      this.epeRecordFile, this.deps,
                                      this.outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    /**
     * Bean for a nested cartridge dependency element. Its public fields are read directly by
     * addConfiguredCartridgeDependency.
     */
    public static class CartridgeDependency {
        public String name = null;
        public String version = null;

        public CartridgeDependency() {
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
