package oracle.communications.inventory.cartridge;

import java.io.IOException;

/**
 * Produces an extension point expression from one given for a cartridge key, working within a
 * solution environment.
 */
public interface ExtensionPointAssembler {

	public ExtensionPointExpression assembleExtensionPoint(
			CartridgeKey cartridgeKey, ExtensionPointExpression epe,
			ExtensionPointSolutionEnvironment environment) throws IOException;

}
