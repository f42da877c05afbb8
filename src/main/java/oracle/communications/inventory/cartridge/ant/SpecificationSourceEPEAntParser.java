/*
 * Fills one specification extension-point expression from two attributes: an oid and an extent XML
 * file, which is wrapped as file-system content. getExtensionPointExpressions returns that same
 * expression in a one-element set, so setters called afterwards still change what was returned.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.specificationep.AbstractSpecificationEPExpression;

public class SpecificationSourceEPEAntParser implements ExtensionPointExpressionAntParser {
    private AbstractSpecificationEPExpression ssepe = new AbstractSpecificationEPExpression();
    
    public SpecificationSourceEPEAntParser() {}

    public void setOid(String oid) {
        this.ssepe.oid = oid;
    }

    public void setExtent(File extentFile) {
        this.ssepe.extentXMLContent =
                new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(extentFile));
    }

    /**
     * A new set is built on each call, but it always holds the one shared expression.
     */
    public Collection<ExtensionPointExpression> getExtensionPointExpressions() {
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        epes.add(this.ssepe);
        return epes;
    }
}
