/*
 * Stand-in for the inventory server's XML helper (the server is the host and is not rebuilt).
 */
package oracle.communications.inventory.api.util;

import javax.xml.parsers.DocumentBuilderFactory;

public class DOMUtils {
    public static DocumentBuilderFactory getDocumentBuilderFactoryInstance() {
        return DocumentBuilderFactory.newInstance();
    }
}
