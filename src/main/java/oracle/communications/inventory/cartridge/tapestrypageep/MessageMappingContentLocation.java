package oracle.communications.inventory.cartridge.tapestrypageep;

import java.util.Locale;

import oracle.communications.inventory.cartridge.CharacterContentLocation;
import oracle.communications.inventory.cartridge.ContentContext;
import oracle.communications.inventory.cartridge.ContentID;

/**
 * A MessageMappingContentLocation instance represents the location of a tapestry page message mapping
 * document containing the mapping between the message keys and message values, for
 * a specific locale.  The mapping is represented as a character <em>encoded</em>
 * java.util.Properties compatible document file (.properties).
 * <p/>
 * The message mapping doc is encoded in the corresponding {@link #encoding}.
 */
public class MessageMappingContentLocation
        extends CharacterContentLocation {

    /**
     * The locale.
     */
    public Locale locale;

    /**
     * Creates an instance.
     *
     * @param context the ContentContext instance of the resource
     * @param id the ContentID instance identifying the resource in the context
     * @param encoding this MessageMappingContentLocation content encoding
     * @param locale this MessageMappingContentLocation locale
     */
    public MessageMappingContentLocation(final ContentContext context,
            final ContentID id,
            final String encoding,
            final Locale locale) {
        super(context, id, encoding);
        // locale may be null. The suffix is then empty and the file name has no locale part.
        this.locale = locale;
    }

    /**
     * Returns the locale suffix.  No separator is included.
     *
     * @return string locale suffix, or {@code ""} if {@link #locale} is {@code null}
     */
    public String getLocaleFileNameSuffix() {
        // Locale.toString joins language, country and variant with underscores. For example,
        // Locale("en", "US") gives "en_US", which becomes Foo_en_US.properties.
        return locale == null ? "" : locale.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageMappingContentLocation)) {
            return false;
        }
        final MessageMappingContentLocation that = (MessageMappingContentLocation) o;
        // The inherited fields are compared by CharacterContentLocation.equals. Only locale is
        // compared here.
        if (!super.equals(that)) {
            return false;
        }
        if (this.locale == null) {
            if (that.locale != null) {
                return false;
            }
        } else if (!this.locale.equals(that.locale)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null locale adds 0, so locations that are equal with null locales still hash alike.
        return super.hashCode() ^ (this.locale == null ? 0 : this.locale.hashCode());
    }
}
