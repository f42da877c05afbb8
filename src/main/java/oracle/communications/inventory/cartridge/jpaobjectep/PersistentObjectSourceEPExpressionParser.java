/*
 * Builds a persistent-object expression from command-line style arguments made of flag and value
 * pairs. The extent path is wrapped as file-system content.
 */
package oracle.communications.inventory.cartridge.jpaobjectep;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointParser;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;

/**
 * Parses a JPA Object Extension Point expression from its "-oid" and "-extent" arguments.
 */
public class PersistentObjectSourceEPExpressionParser implements ExtensionPointParser {

	public ExtensionPointExpression parseExtensionPointExpression(final List<String> args) {

		final AbstractJPAObjectEPExpression josepe = new AbstractJPAObjectEPExpression();

		final ListIterator<String> iter = args.listIterator();
		while (iter.hasNext()) {
			final String arg = iter.next();
			// Each flag consumes the next argument as its value. For example, ["-oid", "X",
			// "-extent", "a.xml"] sets oid "X" and the extent file "a.xml".
			if (arg.equals("-oid")) {
				if (!iter.hasNext()) {
					throw new IllegalArgumentException();
				}
				josepe.oid = iter.next();
			} else if (arg.equals("-extent")) {
				if (!iter.hasNext()) {
					throw new IllegalArgumentException();
				}
				// A repeated flag overwrites the earlier value. A flag that never appears leaves
				// its field null, and an empty list returns an expression with both fields null.
				josepe.extentXMLContent = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(
						new File(iter.next())));
			} else {
				// Any argument that is not a recognized flag, including a stray value, aborts
				// parsing.
				throw new IllegalArgumentException();
			}
		}

		return josepe;
	}
}
