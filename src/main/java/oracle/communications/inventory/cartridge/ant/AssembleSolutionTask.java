/*
 * Ant task that collects cartridge archive paths from nested cartridge elements and an output file
 * from an attribute, then hands both to SolutionAssembler in execute. An IOException from assembly
 * is wrapped in a BuildException so that Ant fails the build.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.SolutionAssembler;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileList;

public class AssembleSolutionTask extends Task {
    private File sarFile = null;
    /**
     * A HashSet of File, so naming the same path twice keeps it once, because File equality
     * compares paths.
     */
    private Collection<File> carFiles = new HashSet<File>();
    private boolean isReassemble = false;

    public AssembleSolutionTask() {}

    public void setOutput(File sarFile) {
        this.sarFile = sarFile;
    }

    public FileList.FileName createCartridge() {
        return new FileList.FileName();
    }

    public void addConfiguredCartridge(FileList.FileName file) {
        this.carFiles.add(new File(file.getName()));
    }

    public void setReassemble(boolean isReassemble) {
        this.isReassemble = isReassemble;
    }

    public void execute() throws BuildException {
        SolutionAssembler assembler = new SolutionAssembler();

        if (isReassemble) {
            // This JVM-wide system property is never cleared here, so it stays set for anything
            // that runs later in the same JVM.
            System.setProperty("com.metasolv.cartridge.isDevEnv", "true");
        }

        try {
            assembler.assembleSolution(carFiles, sarFile);
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }
}
