/*
 * Stand-in for the inventory server's finder (the server is the host and is not rebuilt).
 */
package oracle.communications.platform.persistence;

import java.util.ArrayList;
import java.util.Collection;

public class Finder {
    /** The stored objects of the type whose name is the given one. */
    public <T extends Persistent> Collection<T> findByName(Class<T> type, String name) {
        Collection<T> found = new ArrayList<T>();
        for (PersistenceHelper.Entity entity : PersistenceHelper.entities()) {
            if (type.isInstance(entity) && name.equals(entity.getName())) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
