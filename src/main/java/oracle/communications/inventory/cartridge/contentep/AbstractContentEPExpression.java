/*
 * Describes one piece of content to place: where it lives now, the relative path segments it goes
 * to, and a realm string that the bundler, deployer and uninstaller in this package compare
 * against the two realm constants to pick a destination. Equality and hashing use all three
 * fields, so instances can be kept in hash-based collections such as sets.
 */
package oracle.communications.inventory.cartridge.contentep;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

/**
 * A base content EPExpression
 */
public class AbstractContentEPExpression implements ExtensionPointExpression,
        Serializable {

    public static final String PRODUCT_HOME_REALM = "oracle.communications.inventory.cartridge.PRODUCT_HOME";
    public static final String ENTERPRISE_APPLICATION_REALM = "oracle.communications.inventory.cartridge.ENTERPRISE_APPLICATION";

    public ContentLocation content;
    public List<String> path;
    public String realm;

    /* (non-Javadoc)
     * @see oracle.communications.inventory.cartridge.ExtensionPointExpression#getDependencies()
     */
    public Collection<ExtensionPointDependency> getDependencies()
            throws IOException {
        // No dependencies are reported, and callers receive null rather than an empty collection.
        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractContentEPExpression)) {
            return false;
        }
        AbstractContentEPExpression that = (AbstractContentEPExpression) o;

        // All three fields must be non-null before comparing or hashing; a null content, path or
        // realm makes equals and hashCode throw a NullPointerException.
        if (!content.equals(that.content)) {
            return false;
        }

        if (!path.equals(that.path)) {
            return false;
        }

        if (!realm.equals(that.realm)) {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return content.hashCode() ^ path.hashCode() ^ realm.hashCode();
    }
}
