package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;

/**
 * A MessageMappingEPExpression instance represents the name and location of
 * a tapestry page message mapping extension point expression.
 * <ul>
 * <li>the {@link #pageName unqualified Tapestry page name}
 * <li>the message mapping (properties) file identified by {@link #messageMappingContent}
 * </ul>
 * <p/>
 * A MessageMappingEPExpression allows instantiating an extension point location from a
 * single, and most likely locale-specific file.
 */
public class AbstractMessageMappingEPExpression
        implements ExtensionPointExpression,
        Serializable {

    /**
     * Used unqualified in placed file names. For example, "Foo" with locale fr becomes
     * Foo_fr.properties.
     */
    public String pageName;
    /**
     * Its equals also compares locale, so the same file under two locales gives two unequal
     * expressions.
     */
    public MessageMappingContentLocation messageMappingContent;

    public AbstractMessageMappingEPExpression() {
    }

    /**
     * Returns {@code null}.
     * All expressions may have dependencies but there are no dependencies related to message mapping EP.
     *
     * @return {@code null}
     */
    @Override
    public Collection<ExtensionPointDependency> getDependencies() throws IOException {
        return null;
    }

    /**
     * Both fields must be non-null before equals or hashCode runs, since neither is null-checked.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractMessageMappingEPExpression)) {
            return false;
        }
        final AbstractMessageMappingEPExpression that = (AbstractMessageMappingEPExpression) o;
        if (!this.pageName.equals(that.pageName)) {
            return false;
        }
        if (!this.messageMappingContent.equals(that.messageMappingContent)) {
            return false;
        }
        return true;
    }

    /**
     * XOR of the two fields that equals compares, keeping equal expressions at equal hashes.
     */
    @Override
    public int hashCode() {
        return this.pageName.hashCode() ^ this.messageMappingContent.hashCode();
    }
}
