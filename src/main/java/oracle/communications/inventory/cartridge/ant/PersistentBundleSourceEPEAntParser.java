/*
 * Wraps the bundle file given by the file attribute as a file-system content location on a single
 * JPA bundle extension-point expression. getExtensionPointExpressions returns that expression in a
 * one-element set.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.jpabundleep.AbstractJPABundleEPExpression;

public class PersistentBundleSourceEPEAntParser implements ExtensionPointExpressionAntParser {
    /**
     * One expression for the parser's whole life. Every call returns it, so a later setFile call
     * changes an expression that was already handed out.
     */
    private AbstractJPABundleEPExpression jbepe = new AbstractJPABundleEPExpression();
    
    public PersistentBundleSourceEPEAntParser() {}

    public void setFile(File jdoBundleFile) {
        this.jbepe.jdoBundleContent =
                new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(jdoBundleFile));
    }

    public Collection<ExtensionPointExpression> getExtensionPointExpressions() {
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        epes.add(this.jbepe);
        return epes;
    }
}
