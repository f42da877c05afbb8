/*
 * Message-only exception that extends Throwable directly, so catch (Exception) misses it.
 */
package oracle.communications.inventory.cartridge.deploy;

public class ImportMDSException extends Throwable{
	 public ImportMDSException(String message) {
        super(message);
     }
}
