package oracle.communications.inventory.cartridge.cmws;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.ejb.Remote;

import oracle.communications.inventory.cartridge.CartridgeKey;

/**
 * The runner of IES tasks
 */
@Remote
public interface IesRunTasksRemote {
    /**
     * Runs the registered IES tasks.
     *
     * @param root directory root to run against
     * @return results summary Map
     * @throws IOException if there is a directory reading problem
     * 
     * @see CartridgeKey the key of results Map
     */
    Map<CartridgeKey, Throwable> runIesTasks(File root) throws IOException;
}
