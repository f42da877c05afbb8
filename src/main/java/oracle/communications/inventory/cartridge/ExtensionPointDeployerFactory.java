/*
 * Maps extension point expression class names to deployer class names through a static table, and
 * creates deployers by reflection. Lookup and creation are separate steps: getEPDeployerType
 * returns the mapped name or null, and getEPDeployer loads any class name it is given and makes a
 * new instance with its no-argument constructor. Loading and instantiation failures surface as
 * IOException, with the original exception as the cause.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExtensionPointDeployerFactory {

	private static Map<String, String> deployerTypeXEPType = new HashMap<String, String>();
	static {
		deployerTypeXEPType
				.put("oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression",
						"oracle.communications.inventory.cartridge.contentep.ContentEPDeployer");
		deployerTypeXEPType
				.put("oracle.communications.inventory.cartridge.messagemapep.AbstractMessageMapEPExpression",
						"oracle.communications.inventory.cartridge.messagemapep.MessageMapEPDeployer");
		deployerTypeXEPType
				.put("oracle.communications.inventory.cartridge.tapestrypageep.AbstractTapestryPageEPExpression",
						"oracle.communications.inventory.cartridge.tapestrypageep.TapestryPageEPDeployer");
// TAPESTRY				
		deployerTypeXEPType
				.put("oracle.communications.inventory.cartridge.tapestrypageep.AbstractMessageMappingEPExpression",
						"oracle.communications.inventory.cartridge.tapestrypageep.MessageMappingEPDeployer");
//TAPESTRY
		deployerTypeXEPType
				.put("oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression",
						"oracle.communications.inventory.cartridge.rulesetep.RuleSetEPDeployer");
		deployerTypeXEPType
				.put("oracle.communications.inventory.cartridge.specificationep.AbstractSpecificationEPExpression",
						"oracle.communications.inventory.cartridge.specificationep.SpecificationEPDeployer");
		deployerTypeXEPType
				.put("oracle.communications.inventory.cartridge.jpaobjectep.AbstractJPAObjectEPExpression",
						"oracle.communications.inventory.cartridge.jpaobjectep.PersistentObjectEPDeployer");
		deployerTypeXEPType
				.put("oracle.communications.inventory.cartridge.ajaoprulesep.AbstractAspectJAOPRulesEPExpression",
						"oracle.communications.inventory.cartridge.ajaoprulesep.AspectJAOPRulesEPDeployer");
		deployerTypeXEPType
		.put("oracle.communications.inventory.cartridge.jpabundleep.AbstractJPABundleEPExpression",
				"oracle.communications.inventory.cartridge.jpabundleep.PersistentBundleEPDeployer");
	}

	/**
	 * Returns null for a type not in the table; the key must be the exact class name, as from
	 * getClass().getName().
	 */
	public static String getEPDeployerType(String epType) {
		return deployerTypeXEPType.get(epType);
	}
	
	/**
	 * Accepts any class name, not only those in the table, so a null from getEPDeployerType has to
	 * be checked first, since Class.forName throws NullPointerException on null.
	 */
	public static ExtensionPointDeployer getEPDeployer(String deployerType)
			throws IOException {
		Class<?> clazz;
		try {
			clazz = java.lang.Class.forName(deployerType);
		} catch (ClassNotFoundException e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}

		try {
			// If the class does not implement ExtensionPointDeployer, the cast fails with
			// ClassCastException rather than IOException.
			ExtensionPointDeployer deployer = (ExtensionPointDeployer) clazz
					.newInstance();
			return deployer;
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
