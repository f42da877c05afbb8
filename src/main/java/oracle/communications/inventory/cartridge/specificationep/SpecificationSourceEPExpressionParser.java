package oracle.communications.inventory.cartridge.specificationep;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointParser;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;

/**
 * A SpecificationSourceEPExpressionParser instance handles parsing of extension point 
 * expressions for Specification extension points identified by {@link ExtensionPointExpression}
 * instances of type {@link AbstractSpecificationEPExpression}.
 * 
 * <p/>
 * The parser accepts "-oid" and "-extent" arguments, each followed by its value:
 *
 * <pre>
 * -oid OBJECT_ID -extent XML_FILE
 * </pre>
 *
 * The string "OBJECT_ID" denotes the object identifier of the Specification and the
 * string "XML_FILE" denotes the specification extension XML file, which is rendered
 * as a file system content ID and used to instantiate a {@link ContentLocation}.
 *
 * <p/>
 * Any other argument, or a missing value, raises an {@link IllegalArgumentException}.
 */
public class SpecificationSourceEPExpressionParser
        implements ExtensionPointParser {

    /**
     * Arguments are read in order. A repeated option keeps its last value. An omitted option
     * leaves its field null, so an empty list yields an expression with both fields null.
     */
    @Override
    public ExtensionPointExpression parseExtensionPointExpression(List<String> args) {

        final AbstractSpecificationEPExpression ssepe = new AbstractSpecificationEPExpression();

        final ListIterator<String> iter = args.listIterator();
        while (iter.hasNext()) {

            String arg = iter.next();
            // The match is exact and case-sensitive, so "-OID" falls through and is rejected.
            if (arg.equals("-oid")) {
                // An option given as the last argument has no value.
                if (!iter.hasNext()) {
                    throw new IllegalArgumentException();
                }
                // The next argument is taken as the value even if it begins with "-".
                ssepe.oid = iter.next();
            } else if (arg.equals("-extent")) {
                if (!iter.hasNext()) {
                    throw new IllegalArgumentException();
                }
                // The value is used as a file system path. A relative path resolves against the
                // working directory when the file is used.
                ssepe.extentXMLContent = new ContentLocation(new FileSystemContentContext(),
                        new FileSystemContentID(new File(iter.next())));
            } else {
                throw new IllegalArgumentException();
            }
        }
        return ssepe;
    }
}
