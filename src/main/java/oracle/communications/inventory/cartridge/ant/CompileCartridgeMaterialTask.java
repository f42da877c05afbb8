/*
 * Ant task that accepts any nested element and compiles the extension-point expressions those
 * elements describe. In execute, each element in the order it was added is checked to be an
 * extension-point expression parser and asked for its expressions. Each element's set then goes to
 * its own CartridgeMaterialCompiler call, and every call shares the same output directory and
 * record file.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeMaterialCompiler;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CompileCartridgeMaterialTask extends Task {
    private File outputDir = null;
    private File epeRecordFile = null;
    /**
     * Typed as Object so that Ant's generic addConfigured accepts any nested type, which defers
     * the type check to execute.
     */
    private List<Object> epes = new ArrayList<Object>();

    public CompileCartridgeMaterialTask() {}

    public void setOutput(File outputDir) {
        this.outputDir = outputDir;
    }

    public void setRecord(File epeRecordFile) {
        this.epeRecordFile = epeRecordFile;
    }

    public void addConfigured(Object o) {
        this.epes.add(o);
    }

    public void execute() throws BuildException {
        CartridgeMaterialCompiler compiler = new CartridgeMaterialCompiler();

        for (Object o : epes) {
            if (!(o instanceof ExtensionPointExpressionAntParser)) {
                // The build stops at the first element that isn't a parser, after the elements
                // before it have already been compiled.
                throw new BuildException("Bad nested element");
            }

            ExtensionPointExpressionAntParser parser = (ExtensionPointExpressionAntParser) o;

            Collection<ExtensionPointExpression> depes;
            try {
                depes = parser.getExtensionPointExpressions();
            } catch (IOException e) {
                throw new BuildException(e);
            }

            try {
                compiler.compileCartridgeMaterial(depes, this.outputDir,
                                                  this.epeRecordFile);
            } catch (IOException e) {
                throw new BuildException(e);
            }
        }
    }
}
