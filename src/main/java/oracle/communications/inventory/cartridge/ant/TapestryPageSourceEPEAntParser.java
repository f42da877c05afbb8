package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.JavaClassExpressionContainer;
import oracle.communications.inventory.cartridge.tapestrypageep.MessageMappingContentLocation;
import oracle.communications.inventory.cartridge.tapestrypageep.TapestryPageSourceEPExpression;

/**
 * The TapestryPageSourceEPEAntParser is an ExtensionPointExpressionAntParser
 * for a TapestryPageSourceEPExpression object
 */
public class TapestryPageSourceEPEAntParser implements
        ExtensionPointExpressionAntParser {
    /**
     * One expression is built up across all nested elements and attributes. Every setter and
     * addConfigured call changes this same instance, and getExtensionPointExpressions returns it.
     */
    private TapestryPageSourceEPExpression tpsepe = new TapestryPageSourceEPExpression(); 

    /** Constructor. */
    public TapestryPageSourceEPEAntParser() {
        // Both dependency containers are created up front. This lets addConfiguredIndep and
        // addConfiguredExdep cast and add to them without null checks.
        tpsepe.internalPageClassDependencies = new JavaClassExpressionContainer();
        tpsepe.externalPageClassDependencies = new JavaClassExpressionContainer();
    }
    
    /**
     * Sets the name
     * @param pageName name
     */
    public void setName(String pageName) {
        tpsepe.pageName = pageName;
    }
    
    /**
     * Sets the spec
     * @param pageSpecification spec
     */
    public void setSpec(File pageSpecification) {
        // The file is wrapped as a file-system content location as given. Nothing here checks that
        // it exists.
        tpsepe.pageSpecification = new ContentLocation(
                new FileSystemContentContext(), new FileSystemContentID(
                        pageSpecification));
    }
        
    /**
     * Creates an anteater for the page class JavaClassExpression
     * @return anteater
     */
    public JavaClassExpressionAntParser createPageclass() {
        return new JavaClassExpressionAntParser();
    }
    
    /**
     * Take in parsed pageclass JavaClassExpression
     * @param jceParser pageclass anteater
     */
    public void addConfiguredPageclass(JavaClassExpressionAntParser jceParser) {
        // Ant calls this once the nested pageclass element is configured. A second pageclass
        // element replaces the first.
        tpsepe.pageClass = jceParser.getJCE();
    }
    
    /**
     * Creates an anteater for dependencies Expressions internal to a cartridge
     * @return anteater
     */
    public JavaClassExpressionAntParser createIndep() {
        return new JavaClassExpressionAntParser();
    }
    
    /**
     * Take in JavaClassExpressions of dependencies internal to a cartridge 
     * @param jceParser anteater
     */
    public void addConfiguredIndep(
            JavaClassExpressionAntParser jceParser) {
        // A nested element that resolved to a set of class expressions goes into jcess. A single
        // class expression goes into jces. addConfiguredExdep routes the same way.
        if (jceParser.isJCESet()) {
            ((JavaClassExpressionContainer) tpsepe.internalPageClassDependencies).jcess
                    .add(jceParser.getJCESet());
        } else {
            ((JavaClassExpressionContainer) tpsepe.internalPageClassDependencies).jces
                    .add(jceParser.getJCE());
        }
    }
    
    /**
     * Creates an anteater for dependencies external to the cartridge
     * @return anteater
     */
    public JavaClassExpressionAntParser createExdep() {
        return new JavaClassExpressionAntParser();
    }
    
    /**
     * Take in ExpressionContainer of external to the cartridge dependencies
     * @param jceParser anteater
     */
    public void addConfiguredExdep(
            JavaClassExpressionAntParser jceParser) {
        if (jceParser.isJCESet()) {
            ((JavaClassExpressionContainer) tpsepe.externalPageClassDependencies).jcess
                    .add(jceParser.getJCESet());
        } else {
            ((JavaClassExpressionContainer) tpsepe.externalPageClassDependencies).jces
                    .add(jceParser.getJCE());
        }
    }

    /**
     * Sets the template
     * @param pageTemplate template
     */
    public void setTemplate(File pageTemplate) {
        tpsepe.pageTemplate = new ContentLocation(
                new FileSystemContentContext(), new FileSystemContentID(
                        pageTemplate));
    }
    
    /**
     * Creates an anteater for a MessageMappingContentLocation
     * @return anteater
     */
    public MessageMappingAntParser createMessagemap() {
        return new MessageMappingAntParser();
    }
    
    /**
     * Takes parsed MessageMappingContentLocation info
     * @param mmParser anteater
     */
    public void addConfiguredMessagemap(MessageMappingAntParser mmParser) {
        // The message catalog is created on the first messagemap element, so it stays null when
        // the page declares none.
        if (tpsepe.messageCatalog == null) {
            tpsepe.messageCatalog = new HashSet<MessageMappingContentLocation>();
        }
        // The catalog is a HashSet, so duplicate entries collapse according to
        // MessageMappingContentLocation equality.
        tpsepe.messageCatalog.add(new MessageMappingContentLocation(
                new FileSystemContentContext(), new FileSystemContentID(
                        mmParser.file), mmParser.encoding, mmParser.getLocale()));
    }
    
    /* (non-Javadoc)
     * @see oracle.communications.inventory.cartridge.ant.ExtensionPointExpressionAntParser#getExtensionPointExpressions()
     */
    public Collection<ExtensionPointExpression> getExtensionPointExpressions() {
        // This always holds exactly one element, the expression built by this parser. Each call
        // returns a new set around the same instance.
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        epes.add(tpsepe);
        return epes;
    }

}
