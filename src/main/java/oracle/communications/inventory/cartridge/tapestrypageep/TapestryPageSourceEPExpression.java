/*
 * Holds the parsed, source-level description of a Tapestry page contribution. It carries the page
 * name, file locations for the specification and template, the page class, two sets of class
 * dependencies and locale message catalogs. The parser fills it and the compiler reads it.
 * Equality and hashing cover all seven fields, with two nulls treated as equal.
 */
package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.IOException;
import java.util.Collection;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.JavaClassExpression;
import oracle.communications.inventory.cartridge.JavaClassExpressionSet;

public class TapestryPageSourceEPExpression implements ExtensionPointExpression
{
    public String                              pageName;
    public ContentLocation                     pageSpecification;
    public JavaClassExpression                 pageClass;
    /**
     * Internal dependencies are later placed into the web application; the external set below is
     * compiled with the page but never placed.
     */
    public JavaClassExpressionSet              internalPageClassDependencies;
    public JavaClassExpressionSet              externalPageClassDependencies;
    public ContentLocation                     pageTemplate;
    public Collection<MessageMappingContentLocation> messageCatalog;

    /**
     * Returns null rather than an empty collection, so callers must treat null as no dependencies.
     */
    @Override
    public Collection<ExtensionPointDependency> getDependencies()
        throws IOException
    {
        return null;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // instanceof also returns false for null.
        if (!(o instanceof TapestryPageSourceEPExpression))
            return false;
        TapestryPageSourceEPExpression that = (TapestryPageSourceEPExpression)o;
        if (!pageName.equals(that.pageName))
            return false;
        // Each optional field follows the same pattern: both are null, or both are non-null and
        // equal by their own equals.
        if (pageSpecification == null)
        {
            if (that.pageSpecification != null)
                return false;
        }
        else if (!pageSpecification.equals(that.pageSpecification))
            return false;
        if (pageClass == null)
        {
            if (that.pageClass != null)
                return false;
        }
        else if (!pageClass.equals(that.pageClass))
            return false;
        if (internalPageClassDependencies == null)
        {
            if (that.internalPageClassDependencies != null)
                return false;
        }
        else if (!internalPageClassDependencies.equals(that.internalPageClassDependencies))
            return false;
        if (externalPageClassDependencies == null)
        {
            if (that.externalPageClassDependencies != null)
                return false;
        }
        else if (!externalPageClassDependencies.equals(that.externalPageClassDependencies))
            return false;
        if (pageTemplate == null)
        {
            if (that.pageTemplate != null)
                return false;
        }
        else if (!pageTemplate.equals(that.pageTemplate))
            return false;
        if (messageCatalog == null)
        {
            if (that.messageCatalog != null)
                return false;
        }
        else if (!messageCatalog.equals(that.messageCatalog))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        // XOR of the field hashes, with null counted as 0, so objects equal under equals always
        // hash alike.
        return pageName.hashCode() ^
            (pageSpecification == null ? 0 : pageSpecification.hashCode()) ^
            (pageClass == null ? 0 : pageClass.hashCode()) ^
            (internalPageClassDependencies == null ? 0 : internalPageClassDependencies.hashCode()) ^
            (externalPageClassDependencies == null ? 0 : externalPageClassDependencies.hashCode()) ^
            (pageTemplate == null ? 0 : pageTemplate.hashCode()) ^
            (messageCatalog == null ? 0 : messageCatalog.hashCode());
    }
}
