package oracle.communications.inventory.cartridge.ant;

import java.io.File;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.JavaClassExpression;
import oracle.communications.inventory.cartridge.JavaClassExpressionSet;
import oracle.communications.inventory.cartridge.JavaClassFile;
import oracle.communications.inventory.cartridge.JavaClassFileArchive;
import oracle.communications.inventory.cartridge.JavaClassFileDirectory;
import oracle.communications.inventory.cartridge.JavaSourceFile;

/**
 * Ant element for a page class or one of its dependencies, read as the -class and -classdep values
 * of TapestryPageSourceEPExpressionParser are: the classname and file attributes together name a
 * Java source; file alone names a class folder, a .zip or .jar archive, or else a compiled class
 * file.
 */
public class JavaClassExpressionAntParser {
    private File file = null;
    private String className = null;

    public JavaClassExpressionAntParser() {}

    public void setFile(File file) {
        this.file = file;
    }

    public void setClassname(String className) {
        this.className = className;
    }

    /**
     * True when the element names a class folder or an archive rather than a single class.
     */
    public boolean isJCESet() {
        return className == null
                && (file.isDirectory() || file.getName().endsWith(".zip") || file.getName().endsWith(".jar"));
    }

    public JavaClassExpressionSet getJCESet() {
        if (file.isDirectory()) {
            return new JavaClassFileDirectory(file);
        }
        return new JavaClassFileArchive(file);
    }

    public JavaClassExpression getJCE() {
        if (className != null) {
            return new JavaSourceFile(className, file);
        }
        return new JavaClassFile(new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(file)));
    }
}
