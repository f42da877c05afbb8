/*
 * Fills one rule-set extension-point expression with an oid and with an extent XML file wrapped as
 * file-system content, then returns it in a one-element set. AspectJAOPRulesSourceEPEAntParser
 * nests this element and takes that lone expression as its rule set, so this set must keep exactly
 * one element.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression;

public class RuleSetSourceEPEAntParser implements ExtensionPointExpressionAntParser {
    private AbstractRuleSetEPExpression rssepe = new AbstractRuleSetEPExpression();
    
    public RuleSetSourceEPEAntParser() {}

    public void setOid(String oid) {
        this.rssepe.oid = oid;
    }

    public void setExtent(File extentFile) {
        this.rssepe.extentXMLContent =
                new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(extentFile));
    }

    
    /**
     * Returns the same instance on every call, so a setter called afterwards still changes it.
     */
    public Collection<ExtensionPointExpression> getExtensionPointExpressions() {
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        epes.add(this.rssepe);
        return epes;
    }
}
