/*
 * Fills one content extension-point expression from Ant. The file attribute becomes a file-system
 * content location, a nested path element supplies the segment list, and the realm string is
 * copied as given. getExtensionPointExpressions returns that same instance in a one-element set.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression;

public class ContentSourceEPEAntParser implements ExtensionPointExpressionAntParser {
    private AbstractContentEPExpression csepe = new AbstractContentEPExpression();

    public ContentSourceEPEAntParser() {}

    public void setFile(File file) {
        this.csepe.content =
                new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(file));
    }

    public PathAntParser createPath() {
        return new PathAntParser();
    }

    public void addConfiguredPath(PathAntParser parser) {
        // Stores the nested parser's own list rather than a copy, so if several path elements are
        // given, the last one configured wins.
        this.csepe.path = parser.path;
    }

    public void setRealm(String realm) {
        this.csepe.realm = realm;
    }

    public Collection<ExtensionPointExpression> getExtensionPointExpressions() {
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        epes.add(this.csepe);
        return epes;
    }
}
