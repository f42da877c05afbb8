/*
 * Runs the pending cartridge tasks once when the web application starts, inside one transaction
 * that is committed only if every cartridge finished without an exception. Nothing runs unless the
 * uim.home system property is set. If isCMWSAppRedeploy is "true", that start skips the tasks and
 * resets the flag to "false", so the next start runs them. Failures are reported on standard error
 * rather than thrown.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.platform.ies.TransactionHelper;

public class CartridgeInstallerServletContextListener implements ServletContextListener {

	private static Log log = LogFactory.getLog(CartridgeInstallerServletContextListener.class);

    public void contextDestroyed(ServletContextEvent event) {
    }

    public void contextInitialized(ServletContextEvent event) {
        Map<CartridgeKey, Throwable> cartridgeExceptions = null;
        Object txn = null;
        try {
            String uimHomeString = System.getProperty("uim.home");
            // new Boolean(String) is true only for "true" in any letter case; a missing property
            // gives false, so the tasks run by default.
            Boolean cmwsAppRedeploy =
                new Boolean(System.getProperty("isCMWSAppRedeploy"));
            if (uimHomeString != null) {
                if (!cmwsAppRedeploy) {
                    txn = TransactionHelper.getTransaction();
                    TransactionHelper.beginTransaction(txn);
                    // The returned map holds one Throwable per failing cartridge key, so an empty
                    // map means every cartridge succeeded.
                    cartridgeExceptions = Util.runTasks(true);
                    if (cartridgeExceptions.isEmpty())
                        TransactionHelper.commitTransaction(txn);
                    else
                        TransactionHelper.rollbackTransaction(txn);
                } else {
                    // Resetting the flag makes this skip one-shot: the following start sees
                    // "false" and runs the tasks.
                    System.setProperty("isCMWSAppRedeploy", "false");
                }
            } else {
                System.err.println("uim.home property not defined");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The transaction begun for the tasks is rolled back.
            if (txn != null)
                TransactionHelper.rollbackTransaction(txn);
        }
        // cartridgeExceptions stays null when the tasks never ran, so only a completed run with
        // failures is reported here.
        if (cartridgeExceptions != null && !cartridgeExceptions.isEmpty()) {
            System.err.println("Error installing cartridges: " + cartridgeExceptions);
        }
    }
}
