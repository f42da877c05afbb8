/*
 * Builds a rule-set expression from command-line style arguments. "-oid" sets the identifier, and
 * "-extent" sets a file-system content location for the extent XML. The main method collects all
 * arguments, notes an optional "-output" file, parses them, and writes the expression with Java
 * object serialization to that file or to standard output.
 */
package oracle.communications.inventory.cartridge.rulesetep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointParser;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;

public class RuleSetSourceEPExpressionParser implements ExtensionPointParser {
	public ExtensionPointExpression parseExtensionPointExpression(List<String> args) {
		final AbstractRuleSetEPExpression rssepe = new AbstractRuleSetEPExpression();

		final ListIterator<String> iter = args.listIterator();
		// Unrecognised arguments are skipped. If an option appears more than once, the last value
		// wins. A field whose option is absent stays null.
		while (iter.hasNext()) {
			final String arg = iter.next();
			if (arg.equals("-oid")) {
				// An option with no value after it ends parsing with IllegalArgumentException.
				if (!iter.hasNext()) {
					throw new IllegalArgumentException();
				}
				rssepe.oid = iter.next();
			}
			else if (arg.equals("-extent")) {
				if (!iter.hasNext()) {
					throw new IllegalArgumentException();
				}
				rssepe.extentXMLContent = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(new File(iter.next())));
			}
		}
		
		return rssepe;
	}

	public static void main(String[] args) {
		List<String> argsList = new ArrayList<String>();
		File outFile = null;
		for (int i = 0; i < args.length; i++) {
			final String arg = args[i];
			// Every argument, including "-output" and its value, goes to the parser, which ignores
			// them.
			argsList.add(arg);
			if (args[i].equals("-output")) {
				// If "-output" is the last argument, the loop stops and the output stays on
				// standard output.
				if (i == args.length - 1) {
					break;
				}
				outFile = new File(args[i+1]);
			}
		}

		final RuleSetSourceEPExpressionParser parser = new RuleSetSourceEPExpressionParser();
		final ExtensionPointExpression epe = parser.parseExtensionPointExpression(argsList);

		try {
			final OutputStream out;
			if (outFile == null) {
				out = System.out;
			}
			else {
				out = new FileOutputStream(outFile);
			}
			final ObjectOutputStream oout = new ObjectOutputStream(out);
			oout.writeObject(epe);
			// Closing the object stream also closes the underlying stream, which is standard
			// output when no file was given.
			oout.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
		catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
