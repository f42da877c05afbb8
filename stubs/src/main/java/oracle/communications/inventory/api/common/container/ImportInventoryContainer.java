/*
 * Stand-in for the inventory server's import request (the server is the host and is not rebuilt).
 */
package oracle.communications.inventory.api.common.container;

import java.io.File;

public class ImportInventoryContainer {
    private File file;

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
