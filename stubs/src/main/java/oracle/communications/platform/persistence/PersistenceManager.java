/*
 * Stand-in for the inventory server's persistence manager (the server is the host and is not
 * rebuilt). Its transaction is a plain UserTransaction over the in-memory store: begin takes a
 * copy of the store and rollback puts that copy back.
 */
package oracle.communications.platform.persistence;

import java.util.Map;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class PersistenceManager {

    public UserTransaction getTransaction() {
        return new StoreTransaction();
    }

    /** Nothing is buffered in the in-memory store. */
    public void flush() {
    }

    private static class StoreTransaction implements UserTransaction {
        private Map<String, PersistenceHelper.Entity> snapshot;
        private int status = Status.STATUS_NO_TRANSACTION;

        public void begin() {
            snapshot = PersistenceHelper.snapshot();
            status = Status.STATUS_ACTIVE;
        }

        public void commit() {
            snapshot = null;
            status = Status.STATUS_COMMITTED;
        }

        public void rollback() {
            if (snapshot != null) {
                PersistenceHelper.restore(snapshot);
            }
            snapshot = null;
            status = Status.STATUS_ROLLEDBACK;
        }

        public void setRollbackOnly() {
            status = Status.STATUS_MARKED_ROLLBACK;
        }

        public int getStatus() {
            return status;
        }

        public void setTransactionTimeout(int seconds) {
        }
    }
}
