/*
 * Stand-in for the inventory server's logging API (the server is the host and is not rebuilt).
 */
package oracle.communications.inventory.api.framework.logging;

import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new Log(Logger.getLogger(clazz.getName()));
    }
}
