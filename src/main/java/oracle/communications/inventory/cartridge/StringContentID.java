/*
 * Identifies content by a string that is itself the content, and equals another such id exactly
 * when the strings match.
 */
package oracle.communications.inventory.cartridge;

import java.io.Serializable;

/**
 * Identifies content that is the string itself.
 */
public class StringContentID
implements ContentID, Serializable {
    // constructors and initialization
    public StringContentID(
            String string) {
        // string must not be null before the id is compared or hashed.
        this.string = string;
    }

    // API
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StringContentID)) {
            return false;
        }
        StringContentID that = (StringContentID)obj;
        if (!this.string.equals(that.string)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.string.hashCode();
    }

    // instance variable declarations
    public String string;
}
