/*
 * Builds one AspectJ AOP rules extension-point expression from Ant attributes and a nested
 * rule-set element. Every setter writes into the single expression held in the field. Three file
 * attributes are each wrapped as a file-system content location, and the nested rule-set parser
 * supplies the rule-set expression. getExtensionPointExpressions hands back that same instance in
 * a one-element set, so a setter called afterwards still changes what was returned.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.ajaoprulesep.AbstractAspectJAOPRulesEPExpression;
import oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression;

public class AspectJAOPRulesSourceEPEAntParser
        implements ExtensionPointExpressionAntParser {
    private AbstractAspectJAOPRulesEPExpression arsepe = new AbstractAspectJAOPRulesEPExpression();

    public AspectJAOPRulesSourceEPEAntParser() {}

    public void setName(String name) {
        arsepe.name = name;
    }

    public void setPointcut(File ajaopFile) {
        arsepe.AJAOPXMLContent =
                new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(ajaopFile));
    }

    public void setEplist(File epListFile) {
        arsepe.AJAOPEPDirectoryContent =
                new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(epListFile));
    }

    public void setEprslist(File epRSListFile) {
        arsepe.AJAOPEPRuleSetDirectoryContent = 
                new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(epRSListFile));
    }
    
    public void addConfigured(RuleSetSourceEPEAntParser parser) {
        // Takes element zero of the nested parser's set. RuleSetSourceEPEAntParser always returns
        // a one-element set, so this is its only expression and the cast matches its type. An
        // empty set would throw ArrayIndexOutOfBoundsException here.
        this.arsepe.ruleSetEPExpression =(AbstractRuleSetEPExpression)parser.getExtensionPointExpressions().toArray()[0];    
    }
    
    public Collection<ExtensionPointExpression> getExtensionPointExpressions() {
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        epes.add(this.arsepe);
        return epes;
    }
}
