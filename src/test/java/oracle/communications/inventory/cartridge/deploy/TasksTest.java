package oracle.communications.inventory.cartridge.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.Fixtures;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Job 7: the queued tasks run at the server's start, on request over the tasks port, and by call.
 */
public class TasksTest {
    /**
     * Realm passed to the tasks so that their paths resolve under the home, as conf/x.txt does
     * below.
     */
    private static final String PH = "oracle.communications.inventory.cartridge.PRODUCT_HOME";
    private static final CartridgeKey A = new CartridgeKey("a", "1");
    private static final CartridgeKey B = new CartridgeKey("b", "1");

    @TempDir
    File home;

    /**
     * mkdirs is harmless when the folder already exists, so each call returns the same solution
     * folder.
     */
    private File solution() {
        File solution = new File(home, "build/inventory");
        solution.mkdirs();
        return solution;
    }

    /**
     * Returns a location for home/src-name. When text is null nothing is written, so the location
     * names a missing file, which makes a place task fail.
     */
    private ContentLocation file(String name, String text) throws IOException {
        File f = new File(home, "src-" + name);
        if (text != null) {
            Files.writeString(f.toPath(), text);
        }
        return new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(f));
    }

    /** Queues the tasks for the key as a deploy does, appending to the tasks file. */
    private void queue(CartridgeKey key, Task... tasks) throws IOException {
        // Each call uses a new environment, and commit appends to any tasks file already there, as
        // the replay test checks.
        DefaultEPDeploymentEnvironment env = new DefaultEPDeploymentEnvironment(solution(), home);
        for (Task task : tasks) {
            env.addTask(key, task);
        }
        env.commit();
    }

    @SuppressWarnings("unchecked")
    private List<TaskOrder> queued() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(home, "tasks")))) {
            return (List<TaskOrder>) in.readObject();
        }
    }

    @Test
    public void theListenerRunsTheQueuedTasksAtStart() throws Exception {
        queue(A, new PlaceContentTask(file("x", "x"), List.of("conf/x.txt"), PH),
                new IngestTask(new ContentLocation(new FileSystemContentContext(),
                        new FileSystemContentID(new File(Fixtures.INPUTS, "spec.xml"))), "spec1", false));
        // spec1 is removed first, so finding it afterwards proves this run ingested it, even
        // though the store is shared across the JVM's tests.
        PersistenceHelper.remove("spec1");
        System.setProperty("uim.home", home.getPath());

        // A null servlet context is passed.
        new CartridgeInstallerServletContextListener().contextInitialized(null);

        assertEquals("x", Files.readString(new File(home, "conf/x.txt").toPath()));
        assertTrue(PersistenceHelper.entities().stream().anyMatch(e -> e.oid.equals("spec1")));
        assertFalse(new File(home, "tasks").exists());
    }

    @Test
    public void theTasksPortRunsTheTasksAndAFailedCallIsReported() throws Exception {
        // The server is shared and started only once, and its tasks run under the uim.home set
        // just below.
        Fixtures.startServer();
        Files.writeString(new File(home, "old.txt").toPath(), "old");
        queue(A, new RemoveContentTask(List.of("old.txt"), PH));
        System.setProperty("uim.home", home.getPath());

        Util.remoteRunTasks();

        assertFalse(new File(home, "old.txt").exists());
        assertFalse(new File(home, "tasks").exists());

        // Without a solution folder or archive under the home, runTasks fails in the server.
        new File(home, "build/inventory").delete();
        // A task failure inside the server comes back to the caller as an Ant BuildException.
        assertThrows(BuildException.class, Util::remoteRunTasks);
    }

    @Test
    public void tasksReplayInQueueOrderAndFailuresAreKeptPerCartridge() throws Exception {
        // The last removal names an archive that is no longer in the home: nothing to remove.
        queue(A, new PlaceContentTask(file("x", "x"), List.of("x.txt"), PH), new RemoveContentTask(List.of("x.txt"), PH),
                new RemoveContentTask(List.of("gone.zip", "a.txt"), PH));
        // All three of A's orders are in the file after the first commit.
        assertEquals(3, queued().size());
        queue(B, new PlaceContentTask(file("missing", null), List.of("m.txt"), PH),
                new PlaceContentTask(file("z", "z"), List.of("z.txt"), PH));
        assertEquals(List.of(A, A, A, B, B), queued().stream().map(t -> t.cartridgeKey).toList(), "the file is appended to");
        System.setProperty("uim.home", home.getPath());
        List<CartridgeKey> keys = new ArrayList<CartridgeKey>();

        // runTasks adds each order's key to keys in the order it runs, and returns at most one
        // failure per cartridge.
        Map<CartridgeKey, Throwable> failures = Util.runTasks(solution(), keys);

        assertEquals(List.of(A, A, A, B, B), keys);
        // Only B failed, because its first task places a file that was never written; A's removal
        // of an absent archive does not count as a failure.
        assertEquals(List.of(B), List.copyOf(failures.keySet()));
        assertTrue(failures.get(B) instanceof IOException);
        assertFalse(new File(home, "x.txt").exists(), "placed, then removed");
        assertTrue(new File(home, "z.txt").exists(), "a failure does not stop the later tasks");
        assertFalse(new File(home, "tasks").exists());
    }
}
