/*
 * Holds a rule-set extension point: an identifier and the location of its extent XML content. It
 * is Serializable, so the parser's command-line tool can write it out as a Java object stream. Two
 * instances are equal when both the identifier and the content location are equal.
 */
package oracle.communications.inventory.cartridge.rulesetep;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

public class AbstractRuleSetEPExpression implements ExtensionPointExpression, Serializable {
	public String oid;
	public ContentLocation extentXMLContent;
	
	public Collection<ExtensionPointDependency> getDependencies() throws IOException {
		return null;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AbstractRuleSetEPExpression)) {
			return false;
		}
		AbstractRuleSetEPExpression that = (AbstractRuleSetEPExpression) o;
		if (!oid.equals(that.oid)) {
			return false;
		}
		if (!extentXMLContent.equals(that.extentXMLContent)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal expressions get equal hash
		// codes.
		return oid.hashCode() ^ extentXMLContent.hashCode();
	}
}
