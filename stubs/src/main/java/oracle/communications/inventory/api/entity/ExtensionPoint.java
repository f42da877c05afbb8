/*
 * Stand-in for the inventory server's extension point entity (the server is the host and is not
 * rebuilt). The importer keeps an object whose class names an extension point as one of these.
 */
package oracle.communications.inventory.api.entity;

import java.util.Map;

import oracle.communications.platform.persistence.PersistenceHelper;

public class ExtensionPoint extends PersistenceHelper.Entity {
    public ExtensionPoint(String oid, String className, Map<String, String> attributes) {
        super(oid, className, attributes);
    }
}
