/*
 * Chooses and creates the packager for an extension point expression. A static table maps
 * expression class names to packager class names. getEPPackager looks up the expression's runtime
 * class name, loads the mapped class by reflection and creates a new instance on every call. Each
 * failure (no entry, class not found, access or instantiation error) surfaces as an IOException
 * with no message, carrying the reflective exception as its cause where there is one.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExtensionPointPackagerFactory {
  /**
   * Keys are expression class names and values are packager class names; filled once when the
   * class loads and never changed afterwards.
   */
  private static Map<String, String> packagerTypeXEPType = new HashMap<String, String>();
  
  static {
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression", 
        "oracle.communications.inventory.cartridge.contentep.ContentEPBundler");
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.messagemapep.AbstractMessageMapEPExpression", 
        "oracle.communications.inventory.cartridge.messagemapep.MessageMapEPBundler");
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.tapestrypageep.AbstractTapestryPageEPExpression", 
        "oracle.communications.inventory.cartridge.tapestrypageep.TapestryPageEPPackager");
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.tapestrypageep.AbstractMessageMappingEPExpression", 
        "oracle.communications.inventory.cartridge.tapestrypageep.MessageMappingEPBundler");
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression", 
        "oracle.communications.inventory.cartridge.rulesetep.RuleSetEPBundler");
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.specificationep.AbstractSpecificationEPExpression", 
        "oracle.communications.inventory.cartridge.specificationep.SpecificationEPBundler");
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.jpaobjectep.AbstractJPAObjectEPExpression", 
        "oracle.communications.inventory.cartridge.jpaobjectep.PersistentObjectEPBundler");
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.ajaoprulesep.AbstractAspectJAOPRulesEPExpression",
        "oracle.communications.inventory.cartridge.ajaoprulesep.AspectJAOPRulesEPBundler");
    packagerTypeXEPType.put("oracle.communications.inventory.cartridge.jpabundleep.AbstractJPABundleEPExpression",
        "oracle.communications.inventory.cartridge.jpabundleep.PersistentBundleEPBundler");
  }
  
  /**
   * Creates a new packager for the class of the given expression.
   *
   * @param expression the extension point expression
   * @return An ExtensionPointPackager implementation
   * @throws IOException if no packager is registered or it cannot be instantiated
   */  
  public static ExtensionPointPackager getEPPackager(ExtensionPointExpression expression) throws IOException 
  {
    // The lookup uses the exact runtime class name; superclasses and interfaces are not consulted,
    // so only a class whose own name is a key finds a packager.
    String packagerType = packagerTypeXEPType.get(expression.getClass().getName());
    if (packagerType == null) {
      throw new IOException();
    }

    Class<?> clazz = null;
    try {
      // Loads the packager class by name, so packager classes need no compile-time link to this
      // factory.
      clazz = Class.forName(packagerType);
    }
    catch(ClassNotFoundException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }

    try {
      // Needs an accessible no-argument constructor; the cast fails with ClassCastException, not
      // IOException, if the loaded class is not an ExtensionPointPackager.
      ExtensionPointPackager packager = (ExtensionPointPackager) clazz.newInstance();
      return packager;
    }
    catch(IllegalAccessException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch(InstantiationException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
  }
}
