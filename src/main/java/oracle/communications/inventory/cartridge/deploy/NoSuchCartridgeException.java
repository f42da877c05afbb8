package oracle.communications.inventory.cartridge.deploy;

/**
 * Signifies that a requested cartridge is not in the solution.
 */
public class NoSuchCartridgeException extends Exception {
    public NoSuchCartridgeException(String message) {
        super(message);
    }
}
