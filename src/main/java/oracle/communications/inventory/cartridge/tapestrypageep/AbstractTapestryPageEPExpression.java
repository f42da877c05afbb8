package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.JavaClassExpressionSet;
import oracle.communications.inventory.cartridge.JavaClassFile;

/**
 * A TapestryPageEPExpression instance represents the user description and locations
 * of a Tapestry page extension point expression.  These locations are:
 * <ul>
 * <li>the {@link #pageName unqualified page name}
 * <li>the {@link #pageSpecification page specification XML file}
 * <li>the {@link #pageClass page class file}
 * <li>the set of {@link #internalPageClassDependencies internal helper classes}
 * <li>the set of {@link #externalPageClassDependencies external helper classes}
 * <li>the {@link #pageTemplate page template HTML file}
 * <li>the {@link #messageCatalog optional set of locale-specific page message mapping (properties) files}
 * </ul>
 */
public class AbstractTapestryPageEPExpression implements ExtensionPointExpression,
        Serializable {

    /**
     * The one required field. equals and hashCode dereference it directly, while every other field
     * may be null.
     */
    public String pageName;
    public ContentLocation pageSpecification;
    public JavaClassFile pageClass;
    public JavaClassExpressionSet internalPageClassDependencies;
    /**
     * TapestryPageEPAssembler copies this reference into the derived expression and places nothing
     * for it.
     */
    public Collection<ExtensionPointDependency> externalPageClassDependencies;
    public ContentLocation pageTemplate;
    /**
     * The assembler rebuilds this as a HashSet. Collection equality then depends on the collection
     * kind: a HashSet never equals a List holding the same entries.
     */
    public Collection<MessageMappingContentLocation> messageCatalog;

    public AbstractTapestryPageEPExpression() {
    }

    /**
     * All expressions may have dependencies but there are no dependencies related to Abstract Tapestry Page. 
     * 
     * @return {@code null}
     */
    @Override
    public Collection<ExtensionPointDependency> getDependencies() throws IOException {
        return null;
    }

    /**
     * Compares all seven fields one by one. Two nulls count as equal, while null and non-null
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractTapestryPageEPExpression)) {
            return false;
        }
        final AbstractTapestryPageEPExpression that = (AbstractTapestryPageEPExpression) o;
        if (!this.pageName.equals(that.pageName)) {
            return false;
        }
        if (this.pageSpecification == null) {
            if (that.pageSpecification != null) {
                return false;
            }
        } else if (!this.pageSpecification.equals(that.pageSpecification)) {
            return false;
        }
        if (this.pageClass == null) {
            if (that.pageClass != null) {
                return false;
            }
        } else if (!this.pageClass.equals(that.pageClass)) {
            return false;
        }
        if (this.internalPageClassDependencies == null) {
            if (that.internalPageClassDependencies != null) {
                return false;
            }
        } else if (!this.internalPageClassDependencies.equals(that.internalPageClassDependencies)) {
            return false;
        }
        if (this.externalPageClassDependencies == null) {
            if (that.externalPageClassDependencies != null) {
                return false;
            }
        } else if (!this.externalPageClassDependencies.equals(that.externalPageClassDependencies)) {
            return false;
        }
        if (this.pageTemplate == null) {
            if (that.pageTemplate != null) {
                return false;
            }
        } else if (!this.pageTemplate.equals(that.pageTemplate)) {
            return false;
        }
        if (this.messageCatalog == null) {
            if (that.messageCatalog != null) {
                return false;
            }
        } else if (!this.messageCatalog.equals(that.messageCatalog)) {
            return false;
        }
        return true;
    }

    /**
     * A null field contributes 0. This matches equals, where two nulls compare equal, so equal
     * expressions hash alike.
     */
    @Override
    public int hashCode() {
        return this.pageName.hashCode() ^
                (this.pageSpecification == null ? 0 : this.pageSpecification.hashCode()) ^
                (this.pageClass == null ? 0 : this.pageClass.hashCode()) ^
                (this.internalPageClassDependencies == null ? 0 : this.internalPageClassDependencies.hashCode()) ^
                (this.externalPageClassDependencies == null ? 0 : this.externalPageClassDependencies.hashCode()) ^
                (this.pageTemplate == null ? 0 : this.pageTemplate.hashCode()) ^
                (this.messageCatalog == null ? 0 : this.messageCatalog.hashCode());
    }
}
