/*
 * Builds a message-mapping extension-point expression for a page. It combines the page name set
 * here with the file, encoding and locale inherited from MessageMappingAntParser into one content
 * location. Unlike the parsers that keep a single expression in a field, it creates a new
 * expression on each call. Each call therefore reflects the attributes set by that time.
 */
package oracle.communications.inventory.cartridge.ant;

import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.tapestrypageep.AbstractMessageMappingEPExpression;
import oracle.communications.inventory.cartridge.tapestrypageep.MessageMappingContentLocation;

public class MessageMappingSourceEPEAntParser extends MessageMappingAntParser
        implements ExtensionPointExpressionAntParser {
    public String pageName;

    public MessageMappingSourceEPEAntParser() {}

    public void setPagename(String pageName) {
        this.pageName = pageName;
    }

    public Collection<ExtensionPointExpression> getExtensionPointExpressions() {
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        AbstractMessageMappingEPExpression mmepe = new AbstractMessageMappingEPExpression();
        mmepe.pageName = this.pageName;
        // The file is wrapped as file-system content. The encoding and locale travel with the
        // location rather than being set on the expression.
        mmepe.messageMappingContent =
                new MessageMappingContentLocation(new FileSystemContentContext(), new FileSystemContentID(file),
                                                  encoding, this.getLocale());
        epes.add(mmepe);
        return epes;
    }
}
