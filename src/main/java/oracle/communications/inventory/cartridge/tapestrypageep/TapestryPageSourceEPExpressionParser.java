/*
 * Builds a TapestryPageSourceEPExpression from a flat list of command-line style options, each
 * followed by exactly one value. Both dependency containers are created up front, so -classdep and
 * -xclassdep can append to them any number of times. Single-valued options such as -name simply
 * overwrite when repeated. A missing value or an unrecognised option throws
 * IllegalArgumentException with no message. Each path becomes a file-system content location or a
 * Java class expression, depending on its form.
 */
package oracle.communications.inventory.cartridge.tapestrypageep;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointParser;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.JavaClassExpressionContainer;
import oracle.communications.inventory.cartridge.JavaClassFile;
import oracle.communications.inventory.cartridge.JavaClassFileArchive;
import oracle.communications.inventory.cartridge.JavaClassFileDirectory;
import oracle.communications.inventory.cartridge.JavaSourceFile;

public class TapestryPageSourceEPExpressionParser implements ExtensionPointParser
{
	@Override
    public ExtensionPointExpression parseExtensionPointExpression(List<String> args)
	{
        TapestryPageSourceEPExpression tpsepe = new TapestryPageSourceEPExpression();
        // These containers must exist before the loop, because the dependency branch casts them
        // and appends to them.
        tpsepe.internalPageClassDependencies = new JavaClassExpressionContainer();
        tpsepe.externalPageClassDependencies = new JavaClassExpressionContainer();

        ListIterator<String> iter = args.listIterator();
        while (iter.hasNext())
        {
            String arg = iter.next();

            if (arg.equals("-name"))
            {
                // An option given as the last argument has no value, which is rejected.
                if (!iter.hasNext())
                    throw new IllegalArgumentException();
                tpsepe.pageName = iter.next();
            }
            else if (arg.equals("-spec"))
            {
                if (!iter.hasNext())
                    throw new IllegalArgumentException();
                tpsepe.pageSpecification =
                    new ContentLocation(new FileSystemContentContext(),
                                        new FileSystemContentID(new File(iter.next())));
            }
            else if (arg.equals("-class"))
            {
                if (!iter.hasNext())
                    throw new IllegalArgumentException();
                String jceString = iter.next();
                // A value with a pipe is className|sourcePath and becomes a source file to
                // compile. For example, a.B|src/a/B.java splits at index 3 into a.B and
                // src/a/B.java. Without a pipe, the value is the path of a compiled class file.
                int x = jceString.indexOf('|');
                if (x == -1)
                    tpsepe.pageClass = new JavaClassFile(new ContentLocation
                                                         (new FileSystemContentContext(),
                                                          new FileSystemContentID(new File(jceString))));
                else
                    tpsepe.pageClass =
                        new JavaSourceFile(jceString.substring(0,x),
                                           new File(jceString.substring(x + 1)));
            }
            else if (arg.equals("-classdep") || arg.equals("-xclassdep"))
            {
                if (!iter.hasNext())
                    throw new IllegalArgumentException();
                JavaClassExpressionContainer jcec;
                if (arg.equals("-classdep"))
                    jcec = (JavaClassExpressionContainer)tpsepe.internalPageClassDependencies;
                else
                    jcec = (JavaClassExpressionContainer)tpsepe.externalPageClassDependencies;
                String jceString = iter.next();
                // As with -class, only the first pipe splits the class name from the source path.
                int x = jceString.indexOf('|');
                if (x == -1)
                {
                    // The directory test queries the file system, and a path that does not exist
                    // is not a directory, so it falls through to the suffix checks. A .zip or .jar
                    // suffix marks an archive; anything else is taken as a single class file.
                    if (new File(jceString).isDirectory())
                        jcec.add(new JavaClassFileDirectory(new File(jceString)));
                    else if (jceString.endsWith(".zip") || jceString.endsWith(".jar"))
                        jcec.add(new JavaClassFileArchive(new File(jceString)));
                    else
                        jcec.add(new JavaClassFile(new ContentLocation
                                                   (new FileSystemContentContext(),
                                                    new FileSystemContentID(new File(jceString)))));
                }
                else
                    jcec.add(new JavaSourceFile(jceString.substring(0,x),
                                                new File(jceString.substring(x + 1))));
            }
            else if (arg.equals("-template"))
            {
                if (!iter.hasNext())
                    throw new IllegalArgumentException();
                tpsepe.pageTemplate =
                    new ContentLocation(new FileSystemContentContext(),
                                        new FileSystemContentID(new File(iter.next())));
            }
            else
                throw new IllegalArgumentException();
        }

        // Fields whose option never appeared stay null, apart from the two dependency containers,
        // which may be empty.
        return tpsepe;
	}
}
