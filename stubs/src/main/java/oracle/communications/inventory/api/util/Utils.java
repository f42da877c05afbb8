/*
 * Stand-in for the inventory server's XML text helpers (the server is the host and is not
 * rebuilt). Both give the text of the element, trimmed.
 */
package oracle.communications.inventory.api.util;

import org.w3c.dom.Element;

public class Utils {
    public static String getCharacterDataFromElement(Element e) {
        return e.getTextContent().trim();
    }

    public static String getChildNodeTextValue(Element e) {
        return e.getTextContent().trim();
    }
}
