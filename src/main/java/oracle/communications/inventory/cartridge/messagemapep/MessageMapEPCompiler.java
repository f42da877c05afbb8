/*
 * Makes sure that message-map content ends up encoded as ISO-8859-1 before later stages use it. If
 * the declared encoding names another charset, the content is decoded with that charset and
 * written to a temporary ".properties" file from the compilation environment. That file then
 * becomes the new content. Latin-1 content is passed through by reference.
 */
package oracle.communications.inventory.cartridge.messagemapep;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointCompilationEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointCompiler;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.Util;

public class MessageMapEPCompiler implements ExtensionPointCompiler {
	public ExtensionPointExpression compileExtensionPoint(ExtensionPointExpression epe, ExtensionPointCompilationEnvironment destination) throws IOException {
		final AbstractMessageMapEPExpression mmepe = (AbstractMessageMapEPExpression) epe;
		AbstractMessageMapEPExpression dmmepe = new AbstractMessageMapEPExpression();
		
		// Content not already in ISO-8859-1 is re-encoded into a temporary .properties file
		final Charset latin = Charset.forName("ISO-8859-1");
		// Charsets are compared as Charset objects rather than as strings, so any alias of
		// ISO-8859-1 counts as already Latin-1. An unknown encoding name makes Charset.forName
		// throw.
		if (!Charset.forName(mmepe.encoding).equals(latin)) {
			final Reader in = new InputStreamReader(mmepe.content.getContent(), mmepe.encoding);
			
			ContentLocation location;
			Writer out = null;
			try {
				location = destination.getTempFile(".properties");
				// The temporary location must be backed by the file system, because its ID is cast
				// to FileSystemContentID to reach the file.
				out = new OutputStreamWriter(new FileOutputStream(((FileSystemContentID) location.id).file), latin);
				Util.pipeData(in, out, -1L);
			} finally {
				if (out != null)
					out.close();
				in.close();
			}
			dmmepe.content = location;
		}
		else {
			dmmepe.content = mmepe.content;
		}

		dmmepe.path = mmepe.path;
		dmmepe.realm = mmepe.realm;
		// The recorded encoding is always ISO-8859-1, whichever branch ran.
		dmmepe.encoding = latin.name();
		dmmepe.locale = mmepe.locale;
		return dmmepe;
	}
}
