/*
 * A value object for one persistent object: an oid plus the location of its extent XML. The parser
 * fills it, the bundler relocates the XML while keeping the oid, and the deployer ingests it.
 */
package oracle.communications.inventory.cartridge.jpaobjectep;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

/**
 * An Extension Point for deploying a JPA object to a solution.
 */
public class AbstractJPAObjectEPExpression implements ExtensionPointExpression, Serializable {
	/**
	 * Both fields must be non-null before equals or hashCode is called, since each one
	 * dereferences both.
	 */
	public String oid;
	public ContentLocation extentXMLContent;

	@Override
	public Collection<ExtensionPointDependency> getDependencies() throws IOException {
		return null;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof AbstractJPAObjectEPExpression)) {
			return false;
		}

		final AbstractJPAObjectEPExpression that = (AbstractJPAObjectEPExpression) o;

		if (!oid.equals(that.oid)) {
			return false;
		} else if (!extentXMLContent.equals(that.extentXMLContent)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// XOR of the two field hashes. Objects that pass equals have equal fields, so their hashes
		// match.
		return oid.hashCode() ^ extentXMLContent.hashCode();
	}
}
