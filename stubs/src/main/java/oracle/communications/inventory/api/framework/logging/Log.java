/*
 * Stand-in for the inventory server's logging API (the server is the host and is not rebuilt).
 * It hands on to java.util.logging.
 */
package oracle.communications.inventory.api.framework.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    /** True when FINE messages of this logger are logged. */
    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String key, Object... args) {
        log(Level.FINE, key, args);
    }

    public void error(String key, Object... args) {
        log(Level.SEVERE, key, args);
    }

    private void log(Level level, String key, Object[] args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        Throwable thrown = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                thrown = (Throwable) arg;
            }
        }
        logger.log(level, key + Arrays.toString(args), thrown);
    }
}
