/*
 * A value object naming one JPA bundle by its content location, handed between the bundler, which
 * rewrites the location, and the deployer, which ingests it. Equality and hashing depend only on
 * that location.
 */
package oracle.communications.inventory.cartridge.jpabundleep;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

/**
 * An Extension Point for deploying a JPA bundle to a solution.
 */
public class AbstractJPABundleEPExpression implements ExtensionPointExpression, Serializable {
	/**
	 * Where the bundle content lives; the bundler replaces it with the placed location. equals and
	 * hashCode dereference it, so it must be set before either is called.
	 */
	public ContentLocation jdoBundleContent;

	@Override
	public Collection<ExtensionPointDependency> getDependencies() throws IOException {
		// Returns null rather than an empty collection.
		return null;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof AbstractJPABundleEPExpression)) {
			return false;
		}

		final AbstractJPABundleEPExpression that = (AbstractJPABundleEPExpression) o;

		// Two expressions are equal exactly when their bundle locations are equal, which keeps
		// equals consistent with hashCode below.
		if (!jdoBundleContent.equals(that.jdoBundleContent)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return jdoBundleContent.hashCode();
	}
}
