/*
 * Stand-in for the inventory server's persistent entity type (the server is the host and is not
 * rebuilt).
 */
package oracle.communications.platform.persistence;

public interface Persistent {
    String getName();
}
