/*
 * Stand-in for the inventory server's extension point manager (the server is the host and is not
 * rebuilt): deleting removes the extension points from the in-memory store.
 */
package oracle.communications.inventory.extensibility.rules;

import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ExtensionPointManager {
    public void deleteExtensionPoint(ExtensionPoint[] extensionPoints) {
        for (ExtensionPoint extensionPoint : extensionPoints) {
            PersistenceHelper.remove(extensionPoint.oid);
            System.err.println("deleted " + extensionPoint + " (" + extensionPoint.getName() + ")");
        }
    }
}
