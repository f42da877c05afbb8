/*
 * Stand-in for the inventory server's transaction helper (the server is the host and is not
 * rebuilt). The transaction is the persistence manager's UserTransaction.
 */
package oracle.communications.platform.ies;

import javax.transaction.UserTransaction;

import oracle.communications.platform.persistence.PersistenceHelper;

public class TransactionHelper {
    public static Object getTransaction() {
        return PersistenceHelper.makePersistenceManager().getTransaction();
    }

    public static void beginTransaction(Object txn) {
        try {
            ((UserTransaction) txn).begin();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void commitTransaction(Object txn) {
        try {
            ((UserTransaction) txn).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void rollbackTransaction(Object txn) {
        try {
            ((UserTransaction) txn).rollback();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
