/*
 * Shared helpers for the cartridge code: splitting class names into path segments, copying streams
 * and reading a class name from class-file bytes. They also turn class expression sets into
 * dependencies, load serialized extension point records and track temporary files. The temp-file
 * helpers share one static set and lock on it. Files made by createTempFile stay listed until
 * cleanTempFiles deletes them or retainTempFile drops one. getClassName parses the constant pool
 * only as far as needed to resolve this_class.
 */
package oracle.communications.inventory.cartridge;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class Util {
    /**
     * For a.b.C this returns [a, b]. A name with no dot has an empty package, and splitting it
     * yields one empty segment, so the list is [""] rather than empty.
     */
    public static List<String> getPackagePath(
            String className) {
        List<String> path = new ArrayList<String>();
        int x = className.lastIndexOf(".");
        String packageName;
        if (x == -1) {
            packageName = "";
        } else {
            packageName = className.substring(0, x);
        }
        String[] segs = packageName.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            path.add(segs[i]);
        }
        return path;
    }

    /**
     * For a.b.C this returns [a, b, C.class]; the last segment always gains the .class suffix.
     */
    public static List<String> getClassPath(
            String className) {
        List<String> path = new ArrayList<String>();
        String[] segs = className.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            path.add(segs[i]);
        }
        path.set(path.size() - 1, path.get(path.size() - 1) + ".class");
        return path;
    }

    private final static int MAX_BUFFER_SIZE = 12 * 1024 * 1024; // MiB
    /**
     * Copies in to out until end of stream, then flushes; size only sets the buffer length and
     * does not limit how much is copied. A size of 0 copies nothing, and a negative size uses the
     * maximum buffer. Example: size 5000 gives a 5000-byte buffer, while 20 MiB is clamped to 12
     * MiB. Neither stream is closed.
     */
    public static void pipeData(
            InputStream in,
            OutputStream out,
            long size)
        throws IOException {
        if (size != 0) {
            // Clamping to Integer.MAX_VALUE first keeps the cast from wrapping a large long into
            // an unrelated int.
            int sz = size > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)size;
            byte[] buffer = new byte[sz < 0 | sz > MAX_BUFFER_SIZE ? MAX_BUFFER_SIZE : sz];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        }
    }

    private final static int MAX_CHAR_BUFFER_SIZE = 3 * 1024 * 1024; // MiC
 /**
  * Same loop as the byte version, over characters: size 0 copies nothing, negative or oversized
  * sizes use the character cap, and copying always runs to end of stream.
  */
 public static void pipeData(
            Reader in,
            Writer out,
            long size)
        throws IOException {
        if (size != 0) {
            int sz = size > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)size;
            char[] buffer = new char[sz < 0 | sz > MAX_CHAR_BUFFER_SIZE ? MAX_CHAR_BUFFER_SIZE : sz];
            int charsRead;
            while ((charsRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, charsRead);
            }
            out.flush();
        }
    }

    /**
     * Reads the header and then the constant pool, keeping only Utf8 and Class entries in an array
     * indexed by pool slot. It then reads the access flags and this_class. this_class resolves to
     * a Class entry, then to its Utf8 name, with slashes turned into dots (java/lang/String
     * becomes java.lang.String). The stream is consumed only up to this_class and is not closed.
     */
    public static String getClassName(
            InputStream baseIn)
        throws IOException {
        DataInputStream in = new DataInputStream(baseIn);
        in.readInt(); // magic
        in.readUnsignedShort(); // minor version
        in.readUnsignedShort(); // major version
        int constantPoolCount = in.readUnsignedShort();
        Object[] constantPool = new Object[constantPoolCount];
        // Pool slots run from 1 to count - 1, since slot 0 is unused in the class-file format.
        for (int i = 1; i < constantPoolCount; i++) {
            int cpTag = in.readUnsignedByte();
            switch (cpTag) {
                case CONSTANT_Utf8 :
                    // readUTF matches the class file's length-prefixed modified UTF-8 encoding.
                    constantPool[i] = new UTF8CPEntry(in.readUTF());
                    break;
                case CONSTANT_Class :
                    constantPool[i] = new ClassCPEntry(in.readUnsignedShort());
                    break;
                case CONSTANT_String :
                    in.readUnsignedShort(); // stringIndex;
                    break;
                case CONSTANT_Fieldref:
                case CONSTANT_Methodref:
                case CONSTANT_InterfaceMethodref:
                    in.readUnsignedShort(); // classIndex;
                    in.readUnsignedShort(); // nameAndTypeIndex;
                    break;
                case CONSTANT_NameAndType:
                    in.readUnsignedShort(); // nameIndex;
                    in.readUnsignedShort(); // descriptorIndex;
                    break;
                case CONSTANT_Integer:
                case CONSTANT_Float:
                case CONSTANT_Dynamic:
                case CONSTANT_InvokeDynamic:
                    in.readInt();
                    break;
                case CONSTANT_MethodHandle:
                    in.readUnsignedByte(); // referenceKind
                    in.readUnsignedShort(); // referenceIndex
                    break;
                case CONSTANT_MethodType:
                case CONSTANT_Module:
                case CONSTANT_Package:
                    in.readUnsignedShort(); // descriptor or name index
                    break;
                // Long and Double occupy two pool slots, so i skips the next one; without the skip
                // every later index would be off by one.
                case CONSTANT_Long:
                case CONSTANT_Double:
                    in.readInt();
                    in.readInt();
                    i++;
                    break;
                // With an unknown tag the entry's length is unknown, so parsing stops rather than
                // reading misaligned bytes.
                default:
                    throw new IOException("Bad CP tag " + cpTag);
            }
        }
        in.readUnsignedShort(); // access flags
        int thisClassCPIndex = in.readUnsignedShort();

        // If this_class does not lead to a Class entry that names a Utf8 entry, the casts or field
        // access fail with a runtime exception, not IOException.
        ClassCPEntry thisClassCPEntry = (ClassCPEntry)constantPool[thisClassCPIndex];
        UTF8CPEntry thisClassNameCPEntry = (UTF8CPEntry)constantPool[thisClassCPEntry.nameIndex];
        return thisClassNameCPEntry.string.replace('/', '.');
    }

    /**
     * Class entry, kept so that this_class can be resolved to the index of its name.
     */
    private static class ClassCPEntry {
        // constructors and initialization
        public ClassCPEntry(
                int nameIndex) {
            this.nameIndex = nameIndex;
        }

        // API

        // implementation methods and classes

        // instance variable declarations
        public int nameIndex;
    }

    private static class UTF8CPEntry {
        // constructors and initialization
        public UTF8CPEntry(
                String string) {
            this.string = string;
        }

        // API

        // implementation methods and classes

        // instance variable declarations
        public String string;
    }

    /**
     * Constant-pool tag values from the class-file format, matched by the switch in getClassName.
     */
    private static final int CONSTANT_Utf8                = 1;
    private static final int CONSTANT_Integer             = 3;
    private static final int CONSTANT_Float               = 4;
    private static final int CONSTANT_Long                = 5;
    private static final int CONSTANT_Double              = 6;
    private static final int CONSTANT_Class               = 7;
    private static final int CONSTANT_String              = 8;
    private static final int CONSTANT_Fieldref            = 9;
    private static final int CONSTANT_Methodref           = 10;
    private static final int CONSTANT_InterfaceMethodref  = 11;
    private static final int CONSTANT_NameAndType         = 12;
    private static final int CONSTANT_MethodHandle        = 15;
    private static final int CONSTANT_MethodType          = 16;
    private static final int CONSTANT_Dynamic             = 17;
    private static final int CONSTANT_InvokeDynamic       = 18;
    private static final int CONSTANT_Module              = 19;
    private static final int CONSTANT_Package             = 20;

    /**
     * Recursively maps a class expression set to dependencies. Each class in a container becomes a
     * JavaClassEPDependency named by its parsed class name, and nested sets are expanded the same
     * way. An archive or directory becomes one JavaLibraryEPDependency named by its last path
     * element. Any other set type fails with IOException, and the hash set merges duplicates.
     */
    public static Collection<ExtensionPointDependency> getDependencies(
            JavaClassExpressionSet jces)
    throws IOException {
        Collection<ExtensionPointDependency> deps = new HashSet<ExtensionPointDependency>();
        if (jces instanceof JavaClassExpressionContainer) {
            for (JavaClassExpression jce :
                     ((JavaClassExpressionContainer)jces).jces) {
                deps.add(new JavaClassEPDependency(jce.getClassName()));
            }
            for (JavaClassExpressionSet djces : 
                     ((JavaClassExpressionContainer)jces).jcess) {
                deps.addAll(getDependencies(djces));
            }
        } else if (jces instanceof JavaClassFileArchive) {
            deps.add(new JavaLibraryEPDependency(((JavaClassFileArchive)jces).lib.getName()));
        } else if (jces instanceof JavaClassFileDirectory) {
            deps.add(new JavaLibraryEPDependency(((JavaClassFileDirectory)jces).directory.getName()));
        } else {
            throw new IOException();
        }
        return deps;
    }

    /**
     * Returns the expressions stored in a serialized record file, or an empty set when the file
     * does not exist.
     */
    public static Collection<ExtensionPointExpression> getExtensionPoints(
            File recordFile)
    throws IOException {
        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();
        loadExtensionPointsFromRecord(recordFile, epes);
        return epes;
    }

    private static void loadExtensionPointsFromRecord(
            File recordFile,
            Collection<ExtensionPointExpression> epes)
    throws IOException {
        File depFile = recordFile;
        if (!depFile.exists()) {
            return;
        }
        ObjectInputStream in = 
            new ObjectInputStream(new FileInputStream(depFile));
        Collection<? extends ExtensionPointExpression> depes;
        try {
            // If the stored object is not a Collection, the cast throws ClassCastException;
            // element types are not checked here.
            depes = (Collection<? extends ExtensionPointExpression>)in.readObject();
        } catch (ClassNotFoundException cnfx) {
            // ClassNotFoundException becomes the cause of an IOException, so callers deal with a
            // single exception type.
            IOException ex = new IOException();
            ex.initCause(cnfx);
            throw ex;
        } finally {
            in.close();
        }
        epes.addAll(depes);
    }
    
    /**
     * Example: a key whose name and version print as cart and 1.0 gives
     * META-INF/epehold/cart/1.0/, trailing slash included.
     */
    public static String getEPEHoldLeaderPath(
            CartridgeKey cartridgeKey) {
        return "META-INF/epehold/" +
            cartridgeKey.name + "/" +
            cartridgeKey.version + "/";
    }

    /**
     * Every file handed out by the createTempFile overloads, kept until cleanup; all access locks
     * on this set.
     */
    private static Collection<File> tempFiles = new HashSet<File>();
    public static File createTempFile(
            String prefix,
            String suffix)
        throws IOException {
        synchronized (tempFiles) {
            File file = File.createTempFile(prefix, suffix);
            tempFiles.add(file);
            return file;
        }
    }
    public static File createTempFile(
            String prefix,
            String suffix,
            File dir)
        throws IOException {
        synchronized (tempFiles) {
            File file = File.createTempFile(prefix, suffix, dir);
            tempFiles.add(file);
            return file;
        }
    }
    /**
     * Deletes every tracked file, ignoring failures and any Throwable, then forgets them all.
     */
    public static void cleanTempFiles() {
        synchronized (tempFiles) {
            for (File file : tempFiles) {
                try {
                    file.delete();
                } catch (Throwable thr) {
                }
            }
            tempFiles.clear();
        }
    }
    /**
     * Stops tracking the given file, so cleanTempFiles leaves it in place; null is ignored.
     */
    public static void retainTempFile(
            File dir) {
        synchronized (tempFiles) {
            if (dir != null) {
                tempFiles.remove(dir);
            }
        }
    }
    /**
     * Copies sourceFile over destFile through file channels, creating destFile first if it is
     * missing, and returns true on success. An IOException during the copy is replaced by a new
     * IOException whose message includes the source path and which has no cause set. The two
     * channels and two streams are closed in finally.
     */
    public static boolean copyBackupFile(File sourceFile, File destFile) throws IOException{
        FileChannel source = null;
        FileChannel destination = null;
        FileInputStream sourceInputStream = null;
        FileOutputStream destinationOutPutStream = null;
        try{
            if(!destFile.exists()) {
                  destFile.createNewFile();
            }
           sourceInputStream = new FileInputStream(sourceFile);
            source = sourceInputStream.getChannel();
             destinationOutPutStream =  new FileOutputStream(destFile);
            destination = destinationOutPutStream.getChannel();
            // One transferFrom from position 0 for the source's full size; opening the
            // FileOutputStream already truncated destFile, so no old bytes remain beyond the copy.
            destination.transferFrom(source, 0, source.size());
            destinationOutPutStream.flush();
             return true;
            
        } catch(IOException copyException){
           IOException wrapped = new IOException("backup copy not created" + sourceFile);
           if(wrapped != null) throw wrapped;
        } finally{
            if(source != null)
               source.close();
            if(sourceInputStream != null)
               sourceInputStream.close();
            if(destination != null)
               destination.close();
           if(destinationOutPutStream != null)
               destinationOutPutStream.close();
          }
        return false;
    }

}
