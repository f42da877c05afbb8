/*
 * Compiles Java for extension points by running the external javac tool into one output directory,
 * and keeps a serialized record file of extension point expressions. compile walks a nested
 * expression set: source files go into the javac argument list, archives and directories go onto
 * its classpath, and already compiled class files are copied straight into the output directory.
 * It then runs javac as a child process and stores the merged output and the exit value in a
 * CompileResult. getClassFileContent finds classes through the package-to-directory layout of that
 * same output directory, and getTempFile also creates its files there.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class DefaultEPCompilationEnvironment implements
        ExtensionPointCompilationEnvironment {

    private File outputDir;
    private File recordFile;

    public DefaultEPCompilationEnvironment(File outputDir, File recordFile) {
        // Both paths are made absolute once, against the current directory at construction time.
        this.outputDir = outputDir.getAbsoluteFile();
        this.recordFile = recordFile.getAbsoluteFile();
    }

    public CompileResult compile(JavaClassExpressionSet classes)
            throws IOException {
        // A set drops a source file that is reached twice through nested sets, so javac is not
        // given the same file twice.
        Collection<File> sourceFiles = new HashSet<File>();
        List<File> classpathEntries = new ArrayList<File>();

        processClasses(classes, sourceFiles, classpathEntries);

        List<String> cl = new ArrayList<String>();
        cl.add("javac");
        // -g keeps debug information in the class files, and -d writes classes into the output
        // directory in package subdirectories.
        cl.add("-g");
        cl.add("-d");
        cl.add(outputDir.getCanonicalPath());

        if (!classpathEntries.isEmpty()) {
            cl.add("-classpath");
            String cp = "";
            for (File dependency : classpathEntries) {
                // Each entry is followed by the path separator; for example, two jars on Unix give
                // "/a.jar:/b.jar:", with a trailing separator.
                cp += dependency.getCanonicalPath() + File.pathSeparator;
            }

            cl.add(cp);
        }

        for (File source : sourceFiles) {
            cl.add(source.getCanonicalPath());
        }

        // The output directory must exist before javac writes into it; if it cannot be created,
        // the compile fails.
        if (!outputDir.exists() && !outputDir.mkdirs())
            throw new IOException();

        CompileResult result = new CompileResult(this);
        // Class files alone are only copied into the output directory; javac has nothing to do.
        if (sourceFiles.isEmpty()) {
            result.procExitValue = 0;
            return result;
        }

        ProcessBuilder pb = new ProcessBuilder(cl);
        // Merging stderr into stdout lets one read loop capture every diagnostic, and no second
        // pipe is left unread that could fill up and stall the child.
        pb.redirectErrorStream(true);

        Process proc = pb.start();
        // javac reads no input, so its stdin is closed at once.
        proc.getOutputStream().close();
        InputStream in = proc.getInputStream();
        // The output is read to the end of the stream before waitFor, so the child never blocks on
        // a full pipe; the 1 MiB array is only the read buffer size.
        byte[] b = new byte[1024 * 1024];
        int bread;
        while ((bread = in.read(b)) != -1) {
            result.output.write(b, 0, bread);
        }
        in.close();

        // The loop body runs only once: it either stores the exit value and breaks, or throws.
        while (true) {
            int ev;
            try {
                ev = proc.waitFor();
            } catch (InterruptedException e) {
                // The interrupt is kept for the caller, and the compile ends as a failure.
                Thread.currentThread().interrupt();
                IOException ex = new InterruptedIOException();
                ex.initCause(e);
                throw ex;
            }

            // The exit value is stored but not checked here; a nonzero value from javac goes back
            // in the result together with its messages in output.
            result.procExitValue = ev;
            break; 
            }

        return result;
    }

    /**
     * Recurses through containers: each expression goes to processClass and each nested set is
     * walked in turn, while archives and directories become classpath entries. Any other set type
     * fails with an IOException.
     */
    private void processClasses(JavaClassExpressionSet classes,
            Collection<File> sourceFiles, List<File> classpathEntries)
            throws IOException {

        if (classes instanceof JavaClassExpressionContainer) {
            JavaClassExpressionContainer cs = (JavaClassExpressionContainer) classes;
            for (JavaClassExpression jce : cs.jces)
                processClass(jce, sourceFiles, classpathEntries);
            for (JavaClassExpressionSet jces : cs.jcess)
                processClasses(jces, sourceFiles, classpathEntries);
        } else if (classes instanceof JavaClassFileArchive) {
            JavaClassFileArchive cs = (JavaClassFileArchive) classes;
            classpathEntries.add(cs.lib);
        } else if (classes instanceof JavaClassFileDirectory) {
            JavaClassFileDirectory cs = (JavaClassFileDirectory) classes;
            classpathEntries.add(cs.directory);
        } else
            throw new IOException();

    }

    private void processClass(JavaClassExpression jce,
            Collection<File> sourceFiles, List<File> classpathEntries)
            throws IOException {
        if (jce instanceof JavaSourceFile) {
            JavaSourceFile cs = (JavaSourceFile) jce;
            sourceFiles.add(cs.source);
        } else if (jce instanceof JavaClassFile) {
            // A compiled class is copied to its place in the output directory, where
            // getClassFileContent finds it as it finds the compiled sources.
            String path = "";
            // Segments are joined with slashes, so "a", "b", "C" gives "/a/b/C", and substring(1)
            // then drops the leading slash to form one path entry.
            for (String seg : Util.getClassPath(jce.getClassName())) {
                path += "/" + seg;
            }
            List<String> classPath = new ArrayList<String>();
            classPath.add(path.substring(1));
            new FileSystemContentHolder(outputDir).place(((JavaClassFile) jce).contentLocation, classPath);
        } else {
            throw new IOException();
        }
    }

    /**
     * Maps a dotted name to a file under the output directory, so "com.x.Foo" becomes
     * outputDir/com/x/Foo.class. The file's existence is not checked, so a class that was never
     * compiled still gets a location.
     */
    public JavaClassFile getClassFileContent(String className) {
        File file = outputDir;
        String[] ps = className.split("\\.");
        for (int i = 0; i < ps.length; i++) {
            // Only the last segment gets the .class suffix; earlier segments become directories.
            file = new File(file, i == (ps.length - 1) ? ps[i] + ".class"
                    : ps[i]);
        }

        ContentLocation location = new ContentLocation(
                new FileSystemContentContext(),
                new FileSystemContentID(file));
        return new JavaClassFile(location);
    }

    @SuppressWarnings("unchecked")
    public void recordExtensionPoints(
            Collection<ExtensionPointExpression> epes)
            throws IOException {
        // Merges the given expressions into those already recorded and rewrites the whole file. If
        // addAll reports no change, as with an empty argument, the file is left as it is.
        Collection<ExtensionPointExpression> depes = getExtensionPoints();
        if (!depes.addAll(epes))
            return;

        File depFile = recordFile;

        // The record file's parent directory is created on the first write.
        if (!depFile.getParentFile().exists() && !depFile.getParentFile().mkdirs())
            throw new IOException();

        // The whole merged collection is written each time, replacing the previous file content.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                depFile));
        try {
            out.writeObject(depes);
        } finally {
            out.close();
        }
    }

    public Collection<ExtensionPointExpression> getExtensionPoints()
            throws IOException {
        return Util.getExtensionPoints(recordFile);
    }

    public ContentLocation getTempFile(String suffix) throws IOException {
        if (!outputDir.exists() && !outputDir.mkdirs())
            throw new IOException();

        // Temporary files are created inside the output directory, which is made first if it is
        // missing.
        File file = Util.createTempFile("mslvinv", suffix, outputDir);
        return new ContentLocation(new FileSystemContentContext(),
                new FileSystemContentID(file));
    }

}
