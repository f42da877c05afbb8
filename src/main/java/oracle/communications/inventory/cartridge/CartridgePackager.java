package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * Cartridge Packager
 */
public class CartridgePackager {

    /**
     * Create a new CartridgePackager.
     */
    public CartridgePackager() {
    }

    /**
     * Package a Cartridge from a record file.
     * @param cartridgeName      The name of the cartridge.
     * @param cartridgeVersion   The version of the cartridge.
     * @param recordFile         The record file.
     * @param dependencies       The dependencies.
     * @param carFile            The carFile to package.
     * @throws java.io.IOException if it is not possible to package the cartridge.
     */
    public void packageCartridge(String cartridgeName, String cartridgeVersion, File recordFile, Collection<Dependency> dependencies, File carFile) throws IOException {
        // Packages the expressions listed in the record file.
        Collection<ExtensionPointExpression> epes = Util.getExtensionPoints(recordFile);
        packageCartridge(cartridgeName, cartridgeVersion, epes, dependencies, carFile);
    }

    /**
     * Package a Cartridge from the Extension Point Expressions.
     * @param cartridgeName      The name of the cartridge.
     * @param cartridgeVersion   The version of the cartridge.
     * @param epes               Collection of Extension Point Expressions.
     * @param dependencies       The dependencies.
     * @param carFile            The carFile to package.
     * @throws java.io.IOException if it is not possible to package the cartridge.
     */
    private void packageCartridge(String cartridgeName, String cartridgeVersion, Collection<ExtensionPointExpression> epes, Collection<Dependency> dependencies, File carFile) throws IOException {
        Collection<ExtensionPointExpression> depes = new HashSet<ExtensionPointExpression>();
        // If carFile already exists, its entries are loaded first. Packaged content is added to
        // them and replaces entries at the same paths.
        CartridgeArchive car = new CartridgeArchive(carFile);
        ExtensionPointCartridgeEnvironment destination = new DefaultEPCartridgeEnvironment(car);
        for (ExtensionPointExpression epe : epes) {
            ExtensionPointPackager packager = ExtensionPointPackagerFactory.getEPPackager(epe);
            // The descriptor lists the packaged expression returned here, not the source
            // expression.
            ExtensionPointExpression depe = packager.packageExtensionPoint(epe, destination);
            depes.add(depe);
        }
        CartridgeDescriptor cart = new CartridgeDescriptor(cartridgeName, cartridgeVersion);
        cart.addExtensionPointExpressions(depes);
        cart.addExplicitDependencies(dependencies);
        // The descriptor is recorded after all packaging, so it covers every packaged expression.
        // commit comes last and writes the archive.
        destination.record(cart);
        destination.commit();
    }

    /**
     * Main method.
     * @param args   Arguments for the main method.
     */
    public static void main(String[] args) {
        // Four positional arguments: name, version, record file, cartridge file. Fewer throws
        // ArrayIndexOutOfBoundsException, and no explicit dependencies are passed.
        String cartridgeName = args[0];
        String cartridgeVersion = args[1];
        File recordFile = new File(args[2]);
        File carFile = new File(args[3]);
        CartridgePackager packager = new CartridgePackager();
        try {
            packager.packageCartridge(cartridgeName, cartridgeVersion, recordFile, new HashSet(), carFile);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
