/*
 * Describes one AspectJ AOP rules extension point: its name, three content locations (the aop XML,
 * the extension-point directory file and the rule-set directory file), and an optional nested
 * rule-set expression with its dependency. The bundler builds new instances whose locations point
 * at merged content, and the deployer reads the aop XML location and the nested expression.
 * Equality and hashing cover all six fields.
 */
package oracle.communications.inventory.cartridge.ajaoprulesep;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.InventoryCartridgeEPEPDependency;
import oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression;

public class AbstractAspectJAOPRulesEPExpression
  implements ExtensionPointExpression, Serializable
{
  public String name;
  public ContentLocation AJAOPXMLContent;
  public ContentLocation AJAOPEPDirectoryContent;
  public ContentLocation AJAOPEPRuleSetDirectoryContent;
  public AbstractRuleSetEPExpression ruleSetEPExpression;
  public InventoryCartridgeEPEPDependency ruleSetEPDependency;

  /**
   * Returns null, not an empty collection, so callers must check for null before iterating.
   */
  public Collection<ExtensionPointDependency> getDependencies()
    throws IOException
  {
    return null;
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof AbstractAspectJAOPRulesEPExpression)) return false;

    AbstractAspectJAOPRulesEPExpression that = (AbstractAspectJAOPRulesEPExpression)o;

    // name and the three content locations are dereferenced without checks, so a null there throws
    // NullPointerException here and in hashCode; only the last two fields may be null.
    if (!this.name.equals(that.name)) return false;
    if (!this.AJAOPXMLContent.equals(that.AJAOPXMLContent)) return false;
    if (!this.AJAOPEPDirectoryContent.equals(that.AJAOPEPDirectoryContent)) return false;
    if (!this.AJAOPEPRuleSetDirectoryContent.equals(that.AJAOPEPRuleSetDirectoryContent)) return false;
    if (this.ruleSetEPExpression == null) {
      if (that.ruleSetEPExpression != null) return false;
    }
    else if (!this.ruleSetEPExpression.equals(that.ruleSetEPExpression)) return false;
    if (this.ruleSetEPDependency == null) {
      if (that.ruleSetEPDependency != null) return false;
    }
    else if (!this.ruleSetEPDependency.equals(that.ruleSetEPDependency)) return false;
    return true;
  }

  public int hashCode()
  {
    // XOR of the field hashes, counting a null field as 0, which keeps hashCode consistent with
    // equals.
    return this.name.hashCode() ^
      this.AJAOPXMLContent.hashCode() ^
      this.AJAOPEPDirectoryContent.hashCode() ^
      this.AJAOPEPRuleSetDirectoryContent.hashCode() ^
      (this.ruleSetEPExpression == null ? 0 : this.ruleSetEPExpression.hashCode()) ^
      (this.ruleSetEPDependency == null ? 0 : this.ruleSetEPDependency.hashCode());
  }
}
