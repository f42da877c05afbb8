package oracle.communications.inventory.cartridge.specificationep;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

/**
 * A SpecificationEPExpression instance represents the user specification and
 * location of a Specification extension point expression.
 * <ul>
 *  <li>the {@link #oid object identifier of the extension Specification data in <code>extentXMLContent</code>}
 *  <li>the {@link #extentXMLContent Specification extension XML file}
 * </ul>
 */
public class AbstractSpecificationEPExpression implements ExtensionPointExpression,
        Serializable {

    /**
     * Must be set before equals or hashCode runs, because both call methods on it and on
     * extentXMLContent without a null check.
     */
    public String oid;
    public ContentLocation extentXMLContent;

    public AbstractSpecificationEPExpression() {
    }

    /**
     * All expressions may have dependencies but there are no dependencies related to spec. 
     * 
     * @return {@code null}
     */
    @Override
    public Collection<ExtensionPointDependency> getDependencies() throws IOException {
        return null;
    }

    /**
     * Equal only when oid and extentXMLContent are both equal. The instanceof test lets a subclass
     * instance equal a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractSpecificationEPExpression)) {
            return false;
        }
        final AbstractSpecificationEPExpression that = (AbstractSpecificationEPExpression) o;
        if (!this.oid.equals(that.oid)) {
            return false;
        }
        if (!this.extentXMLContent.equals(that.extentXMLContent)) {
            return false;
        }
        return true;
    }

    /**
     * XOR of the same two field hashes that equals compares, so equal expressions always hash
     * alike.
     */
    @Override
    public int hashCode() {
        return this.oid.hashCode() ^ this.extentXMLContent.hashCode();
    }
}
