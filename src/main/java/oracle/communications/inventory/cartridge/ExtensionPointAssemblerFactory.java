/*
 * Chooses and creates an assembler for an extension point expression by looking up the
 * expression's exact runtime class name in a fixed table. The table is filled once, in the static
 * initializer. Each call to getEPAssembler loads the mapped class by name and makes a new instance
 * through its no-argument constructor. An unmapped type, a class that cannot be loaded and one
 * that cannot be instantiated all surface as IOException.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExtensionPointAssemblerFactory {

	/**
	 * Keys are fully qualified expression class names and values are fully qualified assembler
	 * class names.
	 */
	private static Map<String, String> assemblerTypeXEPType = new HashMap<String, String>();
	static {
		assemblerTypeXEPType
				.put("oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression",
						"oracle.communications.inventory.cartridge.contentep.ContentEPBundler");		
		assemblerTypeXEPType
				.put("oracle.communications.inventory.cartridge.messagemapep.AbstractMessageMapEPExpression",
						"oracle.communications.inventory.cartridge.messagemapep.MessageMapEPBundler");
		assemblerTypeXEPType
				.put("oracle.communications.inventory.cartridge.tapestrypageep.AbstractTapestryPageEPExpression",
						"oracle.communications.inventory.cartridge.tapestrypageep.TapestryPageEPAssembler");
// TAPESTRY
		assemblerTypeXEPType
				.put("oracle.communications.inventory.cartridge.tapestrypageep.AbstractMessageMappingEPExpression",
						"oracle.communications.inventory.cartridge.tapestrypageep.MessageMappingEPBundler");
//TAPESTRY
		assemblerTypeXEPType
				.put("oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression",
						"oracle.communications.inventory.cartridge.rulesetep.RuleSetEPBundler");
		assemblerTypeXEPType
				.put("oracle.communications.inventory.cartridge.specificationep.AbstractSpecificationEPExpression",
						"oracle.communications.inventory.cartridge.specificationep.SpecificationEPBundler");		
		assemblerTypeXEPType
				.put("oracle.communications.inventory.cartridge.jpaobjectep.AbstractJPAObjectEPExpression",
						"oracle.communications.inventory.cartridge.jpaobjectep.PersistentObjectEPBundler");		
		assemblerTypeXEPType
				.put("oracle.communications.inventory.cartridge.ajaoprulesep.AbstractAspectJAOPRulesEPExpression",
						"oracle.communications.inventory.cartridge.ajaoprulesep.AspectJAOPRulesEPBundler");		
		assemblerTypeXEPType
		.put("oracle.communications.inventory.cartridge.jpabundleep.AbstractJPABundleEPExpression",
				"oracle.communications.inventory.cartridge.jpabundleep.PersistentBundleEPBundler");		
	}

	public static ExtensionPointAssembler getEPAssembler(
			ExtensionPointExpression epe) throws IOException {
		// Only the exact runtime class name is matched; a subclass of a listed type is not found
		// through its parent's name.
		String assemblerType = assemblerTypeXEPType
				.get(epe.getClass().getName());
		// An unmapped type throws, so callers never receive null.
		if (assemblerType == null)
			throw new IOException();

		Class<?> clazz;
		try {
			clazz = java.lang.Class.forName(assemblerType);
		} catch (ClassNotFoundException e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}

		try {
			// If the mapped class does not implement ExtensionPointAssembler, the cast fails with
			// ClassCastException rather than IOException.
			ExtensionPointAssembler assembler = (ExtensionPointAssembler) clazz
					.newInstance();
			return assembler;
		} catch (IllegalAccessException e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		} catch (InstantiationException e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}

	}
}
