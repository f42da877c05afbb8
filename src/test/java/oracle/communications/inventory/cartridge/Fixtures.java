package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import standin.InventoryServer;

/**
 * Shared test inputs: the Ant build file and sources under src/test/resources/cartridge, small
 * zips, and the stand-in server on a free port.
 */
public class Fixtures {
    public static final File INPUTS = new File("src/test/resources/cartridge").getAbsoluteFile();

    /** Runs a target of the inputs' build file in-process, as Ant runs it. */
    public static void ant(String target, Map<String, String> properties) {
        Project project = new Project();
        project.init();
        project.setBasedir(INPUTS.getPath());
        properties.forEach(project::setUserProperty);
        ProjectHelper.configureProject(project, new File(INPUTS, "build.xml"));
        project.executeTarget(target);
    }

    /** Writes a zip of name, content pairs. */
    public static File zip(File file, String... nameAndContent) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < nameAndContent.length; i += 2) {
                out.putNextEntry(new ZipEntry(nameAndContent[i]));
                out.write(nameAndContent[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** The entry names of a zip, or of a zip nested in it when a nested name is given. */
    public static Set<String> entries(File zip, String... nested) throws IOException {
        Set<String> names = new TreeSet<String>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(read(zip, nested)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /** The bytes of a file, or of the entry reached through the given nested entry names. */
    public static byte[] read(File file, String... path) throws IOException {
        byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
        for (String name : path) {
            try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
                data = null;
                for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                    if (e.getName().equals(name)) {
                        data = in.readAllBytes();
                        break;
                    }
                }
            }
            if (data == null) {
                throw new IOException("no entry " + name);
            }
        }
        return data;
    }

    public static String text(File file, String... path) throws IOException {
        return new String(read(file, path), StandardCharsets.UTF_8);
    }

    private static int serverPort = -1;

    /**
     * Starts the stand-in server once, in this JVM, on a free port set through ora_uim_tasks_port;
     * its calls read uim.home as the tests set it.
     */
    public static synchronized void startServer() throws Exception {
        if (serverPort != -1) {
            return;
        }
        try (ServerSocket probe = new ServerSocket(0)) {
            serverPort = probe.getLocalPort();
        }
        System.setProperty("ora_uim_tasks_port", String.valueOf(serverPort));
        Thread thread = new Thread(() -> {
            try {
                InventoryServer.main(new String[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket s = new java.net.Socket(java.net.InetAddress.getLocalHost(), serverPort)) {
                // A probe connection: it sends no request, so the server answers FAILED.
                s.shutdownOutput();
                s.getInputStream().read();
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IOException("stand-in server did not start");
    }
}
