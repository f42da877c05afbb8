/*
 * Builds a solution from cartridges. Each cartridge's extension point expressions go through an
 * assembler chosen per expression by ExtensionPointAssemblerFactory, which writes into a
 * DefaultEPSolutionEnvironment over the target. The returned expressions go into a new descriptor
 * per cartridge. The target is an archive when sarFile is an existing regular file, and a
 * directory tree otherwise. Descriptors are recorded, then committed. The deprecated path first
 * compiles car files into descriptors through the deploy Util, deletes intermediate files
 * afterwards, and is what main runs.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SolutionAssembler {
    // constructors and initialization
    public SolutionAssembler() {
    }

    // API
    @Deprecated
    public void assembleSolution(
            Collection<File> carFiles, 
            File sarFile)
    throws IOException {

       // The compile call fills these collections; afterwards only carts is read, and
       // intermediateCartridgeFiles is read for cleanup.
       Collection<File> cartridgeFiles = new HashSet<File>();
       Collection<CartridgeKey> cartridgeKeys = new HashSet<CartridgeKey>();
       Map<CartridgeKey,Boolean> redeployXCartridgeKey = new HashMap<CartridgeKey,Boolean>();
       Collection<CartridgeDescriptor> carts = new HashSet<CartridgeDescriptor>();
       Collection<File> intermediateCartridgeFiles = new HashSet<File>();
        // Compile the car files.
        try {
            for (File carFile : carFiles) {
                // The same collections are passed on every iteration, so whatever each call adds
                // accumulates across all car files before assembly begins.
                oracle.communications.inventory.cartridge.deploy.Util.compileCartridgeWorkList(carFile, sarFile, null,
                                              cartridgeFiles, cartridgeKeys,
                                              carts, redeployXCartridgeKey, intermediateCartridgeFiles);
            }

            // Create the solution archive.
            ContentHolder solutionContent =
                sarFile.isFile()
                ? new SolutionArchive(sarFile)
                : new FileSystemContentHolder(sarFile);

            // Assemble the solution.
            assembleSolutionFromEPEs(carts, solutionContent);
        } finally {
            // Runs on success and failure alike; delete results are ignored, so a file that can't
            // be deleted stays without notice.
            for (File fl : intermediateCartridgeFiles)
                fl.delete();
        }
    }

    /**
     * Assembles one descriptor that is already compiled, with no compile step and no cleanup.
     */
    public void assembleSolution(
            CartridgeDescriptor carDescriptor,
            File sarFile)
    throws IOException {

        // Create the solution archive.
        ContentHolder solutionContent =
            sarFile.isFile()
            ? new SolutionArchive(sarFile)
            : new FileSystemContentHolder(sarFile);

        // Assemble the solution.
        assembleSolutionFromEPEs(carDescriptor, solutionContent);
    }

    // implementation methods and classes
    @Deprecated
    private void assembleSolutionFromEPEs(
            Collection<CartridgeDescriptor> carts,
            ContentHolder solutionContent)
    throws IOException {
        Collection<CartridgeDescriptor> dcarts = new HashSet<CartridgeDescriptor>();
        ExtensionPointSolutionEnvironment destination =
            new DefaultEPSolutionEnvironment(solutionContent);
        for (CartridgeDescriptor cart : carts) {
            // A fresh descriptor with the same name and version receives the explicit dependencies
            // and the assembled expressions; the input descriptor is only read.
            CartridgeDescriptor dcart =
                new CartridgeDescriptor(cart.getName(), cart.getVersion());
            dcart.addExplicitDependencies(cart.getExplicitDependencies());
            Collection<ExtensionPointExpression> epes = cart.getExtensionPointExpressions();
            Collection<ExtensionPointExpression> depes =
                new HashSet<ExtensionPointExpression>();
            for (ExtensionPointExpression epe : epes) {
                ExtensionPointAssembler assembler =
                    ExtensionPointAssemblerFactory.getEPAssembler(epe);
                // The assembler gets the new descriptor's key, and the expression it returns,
                // which may differ from epe, takes epe's place.
                ExtensionPointExpression depe =
                    assembler.assembleExtensionPoint(dcart.getCartridgeKey(), epe, destination);
                depes.add(depe);
            }
            dcart.addExtensionPointExpressions(depes);
            dcarts.add(dcart);
        }
        // Record and commit run once, after every cartridge is assembled; an exception from any
        // assembler skips both.
        destination.record(dcarts);
        destination.commit();
    }

    private void assembleSolutionFromEPEs(
            CartridgeDescriptor cart,
            ContentHolder solutionContent)
    throws IOException {
        Collection<CartridgeDescriptor> dcarts = new HashSet<CartridgeDescriptor>();
        ExtensionPointSolutionEnvironment destination =
            new DefaultEPSolutionEnvironment(solutionContent);
            CartridgeDescriptor dcart =
                new CartridgeDescriptor(cart.getName(), cart.getVersion());
            dcart.addExplicitDependencies(cart.getExplicitDependencies());
            Collection<ExtensionPointExpression> epes = cart.getExtensionPointExpressions();
            Collection<ExtensionPointExpression> depes =
                new HashSet<ExtensionPointExpression>();
            for (ExtensionPointExpression epe : epes) {
                ExtensionPointAssembler assembler =
                    ExtensionPointAssemblerFactory.getEPAssembler(epe);
                ExtensionPointExpression depe =
                    assembler.assembleExtensionPoint(dcart.getCartridgeKey(), epe, destination);
                depes.add(depe);
            }
            dcart.addExtensionPointExpressions(depes);
            dcarts.add(dcart);
        destination.record(dcarts);
        destination.commit();
    }

    public static void main(String[] args) {
        // Argument order: solution target first, then any number of car files; repeated car paths
        // collapse in the set.
        File sarFile = new File(args[0]);
        Collection<File> carFiles = new HashSet<File>();
        for (int i = 1; i < args.length; i++)
            carFiles.add(new File(args[i]));
        SolutionAssembler assembler = new SolutionAssembler();
        try {
            assembler.assembleSolution(carFiles, sarFile);
        } catch (IOException iox) {
            // Only IOException is caught and turned into exit status 1; other exceptions propagate
            // out of main.
            iox.printStackTrace();
            System.exit(1);
        }
    }

    // instance variable declarations
}
