/*
 * Stand-in for the inventory server's import result (the server is the host and is not rebuilt).
 */
package oracle.communications.inventory.api.common.container;

public class ImportInventoryResult {
    private final int failedCount;

    public ImportInventoryResult(int failedCount) {
        this.failedCount = failedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }
}
