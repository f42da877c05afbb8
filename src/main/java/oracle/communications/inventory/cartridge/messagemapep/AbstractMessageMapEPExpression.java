/*
 * Extends placed content with a message map's character encoding and locale, and adds both to the
 * inherited equality and hash.
 */
package oracle.communications.inventory.cartridge.messagemapep;

import java.util.Locale;

import oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression;

/**
 * A message map (.properties) file placed like content, with the character encoding of the file
 * and the locale its name carries.
 */
public class AbstractMessageMapEPExpression extends AbstractContentEPExpression {

    /**
     * Charset name of the file; it may be null, and like locale it is compared null-safe.
     */
    public String encoding;
    public Locale locale;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractMessageMapEPExpression)) {
            return false;
        }
        AbstractMessageMapEPExpression that = (AbstractMessageMapEPExpression) o;
        // The inherited content fields must match first, so two maps with the same encoding and
        // locale still differ by content, path or realm.
        if (!super.equals(that)) {
            return false;
        }
        if (encoding == null ? that.encoding != null : !encoding.equals(that.encoding)) {
            return false;
        }
        if (locale == null ? that.locale != null : !locale.equals(that.locale)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ (encoding == null ? 0 : encoding.hashCode())
                ^ (locale == null ? 0 : locale.hashCode());
    }
}
