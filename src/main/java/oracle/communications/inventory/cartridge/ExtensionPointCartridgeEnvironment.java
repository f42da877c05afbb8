/*
 * Content holder for one cartridge that also reads and records that cartridge's descriptor.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;

public interface ExtensionPointCartridgeEnvironment extends ContentHolder {

	public CartridgeDescriptor getCartridgeDescriptor() throws IOException;
	
	public void record(CartridgeDescriptor epd) throws IOException;
}
