/*
 * Produces an extension point expression from a given one, using a compilation environment.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;

public interface ExtensionPointCompiler {

	public ExtensionPointExpression compileExtensionPoint(
			ExtensionPointExpression epe,
			ExtensionPointCompilationEnvironment environment)
			throws IOException;

}
