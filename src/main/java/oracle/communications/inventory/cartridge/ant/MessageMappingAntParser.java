package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.util.Locale;

/**
 * Ant element for one message mapping (.properties) file, with its encoding and locale.
 */
public class MessageMappingAntParser {
    public File file = null;
    /**
     * ISO-8859-1 unless the encoding attribute says otherwise, as for message maps.
     */
    public String encoding = "ISO-8859-1";
    private String locale = null;

    public MessageMappingAntParser() {}

    public void setFile(File file) {
        this.file = file;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * A locale such as "fr", "en_US" or "en_US_WIN": language, country and variant separated by
     * underscores.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Returns null when no locale was given, which places the file without a locale suffix.
     */
    public Locale getLocale() {
        if (locale == null) {
            return null;
        }
        String[] parts = locale.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }
}
