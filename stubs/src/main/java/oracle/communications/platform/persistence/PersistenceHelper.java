/*
 * Stand-in for the inventory server's persistence layer (the server is the host and is not
 * rebuilt). One in-memory store, shared by the importer, the finder, the extension point manager
 * and the workflow utilities, holds the imported objects by oid.
 */
package oracle.communications.platform.persistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;

public class PersistenceHelper {
    private static final Map<String, Entity> store = new LinkedHashMap<String, Entity>();

    /** An imported object: its oid, its class and the attributes of its element. */
    public static class Entity implements Persistent {
        public final String oid;
        public final String className;
        public final Map<String, String> attributes;

        public Entity(String oid, String className, Map<String, String> attributes) {
            this.oid = oid;
            this.className = className;
            this.attributes = attributes;
        }

        public String getName() {
            return attributes.get("name");
        }

        public String toString() {
            return className + " " + oid;
        }
    }

    public static PersistenceManager makePersistenceManager() {
        return new PersistenceManager();
    }

    public static PersistenceManager makeTransactionManager() {
        return new PersistenceManager();
    }

    public static Finder makeFinder() {
        return new Finder();
    }

    public static ExtensionPointManager makeExtensionPointManager() {
        return new ExtensionPointManager();
    }

    public static synchronized void put(Entity entity) {
        store.put(entity.oid, entity);
    }

    public static synchronized void remove(String oid) {
        store.remove(oid);
    }

    public static synchronized Collection<Entity> entities() {
        return new ArrayList<Entity>(store.values());
    }

    static synchronized Map<String, Entity> snapshot() {
        return new LinkedHashMap<String, Entity>(store);
    }

    static synchronized void restore(Map<String, Entity> snapshot) {
        store.clear();
        store.putAll(snapshot);
    }
}
