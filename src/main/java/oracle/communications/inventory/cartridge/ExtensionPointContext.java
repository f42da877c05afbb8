/*
 * Maps extension point expressions to identifiers and back; only the expression-to-identifier
 * lookup may fail with IOException.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;

public interface ExtensionPointContext {
	
	public ExtensionPointID getExtensionPointID(ExtensionPointExpression epe) throws IOException;
	
	public ExtensionPointExpression getExtensionPointExpression(
			ExtensionPointID id);

}
