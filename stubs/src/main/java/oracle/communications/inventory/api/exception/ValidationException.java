/*
 * Stand-in for the inventory server's validation failure (the server is the host and is not
 * rebuilt).
 */
package oracle.communications.inventory.api.exception;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
