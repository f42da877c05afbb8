package oracle.communications.inventory.cartridge.ant;

import static oracle.communications.inventory.cartridge.Fixtures.ant;
import static oracle.communications.inventory.cartridge.Fixtures.entries;
import static oracle.communications.inventory.cartridge.Fixtures.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.inventory.cartridge.CartridgeArchive;
import oracle.communications.inventory.cartridge.CartridgeDependency;
import oracle.communications.inventory.cartridge.CartridgeDescriptor;
import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.DefaultEPCartridgeEnvironment;
import oracle.communications.inventory.cartridge.DefaultEPSolutionEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentHolder;
import oracle.communications.inventory.cartridge.Fixtures;
import oracle.communications.inventory.cartridge.Util;
import oracle.communications.inventory.cartridge.deploy.TaskOrder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Jobs 1 and 3 to 6 as Ant users run them: the tasks of the inputs' build file, in-process.
 */
public class AntJobsTest {
    /**
     * JUnit makes this folder new for each test, and every path handed to the build file lies
     * under it, so no test sees another's output.
     */
    @TempDir
    File out;

    /**
     * Returns a new mutable map on each call, so a test such as the failOnNoCartridge one can
     * change a property without touching other tests.
     */
    private Map<String, String> properties() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("out", out.getPath());
        p.put("solution", new File(out, "home/build/inventory").getPath());
        p.put("home", new File(out, "home").getPath());
        // The location of the jar or folder that holds Ant's Project class, found through its code
        // source.
        p.put("ant.jar", Project.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        // An absolute path into target/classes, so the main classes must already be compiled when
        // these tests run.
        p.put("precompiled", new File("target/classes/oracle/communications/inventory/cartridge/CartridgeKey.class").getAbsolutePath());
        // False by default, so uninstalling an absent cartridge is skipped; one test sets it to
        // true to make that fail.
        p.put("failOnNoCartridge", "false");
        return p;
    }

    @Test
    public void compilesPackagesAndAssemblesEveryExtensionPointType() throws Exception {
        // The message-map input's entry name runs through a nested ear and jar; both zips are
        // written under the output folder before the target runs.
        Fixtures.zip(new File(out, "mm.zip"), "x.ear/lib/msgs.jar/msgs_fr.properties", "greeting=Bonjour\n");
        Fixtures.zip(new File(out, "model.zip"), "com.example.Bundled",
                "<extent><object oid=\"b1\" class=\"com.example.Bundled\"/></extent>");

        ant("assemble", properties());

        // Twelve extension points are recorded, and the packaged cartridge below declares the same
        // twelve.
        assertEquals(12, Util.getExtensionPoints(new File(out, "record")).size());
        assertTrue(new File(out, "classes/pkg/HelloPage.class").isFile());
        CartridgeDescriptor car = new DefaultEPCartridgeEnvironment(
                new CartridgeArchive(new File(out, "demo.car"))).getCartridgeDescriptor();
        assertEquals(12, car.getExtensionPointExpressions().size());
        assertTrue(car.getExplicitDependencies().contains(new CartridgeDependency("base", "1.0")));
        Set<String> packaged = entries(new File(out, "demo.car"));
        // The entry set is passed as the failure message, so a missing entry shows what was
        // packaged instead.
        assertTrue(packaged.contains("inv.war/WEB-INF/classes/pkg/HelloPage.class"), packaged.toString());
        // The precompiled class named by the precompiled property ends up among the web
        // application's classes.
        assertTrue(packaged.contains("inv.war/WEB-INF/classes/oracle/communications/inventory/cartridge/CartridgeKey.class"));
        assertTrue(packaged.contains("inv.war/WEB-INF/html/desktop/Hello_fr.properties"));
        assertTrue(packaged.contains("PRODUCT_HOME/config/ph.txt"));
        assertTrue(packaged.contains("lib/msgs.jar/msgs_fr.properties"));
        assertTrue(packaged.contains("APP-INF/model.zip"));
        // The UTF-8 message map is re-encoded to ISO-8859-1 when compiled.
        assertArrayEquals("k=Grüße\n".getBytes(StandardCharsets.ISO_8859_1),
                read(new File(out, "demo.car"), "META-INF/metasolv/mm/config/app_en_US.properties"));
        // The folder's own name is the first name segment, so its x.ear/... goes to the product home.
        assertTrue(packaged.contains("META-INF/metasolv/mm/x.ear/inv.war/WEB-INF/classes/msgs_fr.properties"));
        // The German page messages are packaged alongside the French ones.
        assertTrue(packaged.contains("inv.war/WEB-INF/html/desktop/Hello_de.properties"));

        // The assembled solution is read back from the output folder through a file-system content
        // holder.
        File solution = new File(out, "solution");
        Collection<CartridgeDescriptor> assembled =
                new DefaultEPSolutionEnvironment(new FileSystemContentHolder(solution)).getCartridgeDescriptors();
        // Exactly one cartridge is assembled, and it keeps all twelve expressions.
        assertEquals(1, assembled.size());
        assertEquals(12, assembled.iterator().next().getExtensionPointExpressions().size());
        // Held content lies under META-INF/epehold, then cartridge name and version: demo/1.0
        // here.
        assertTrue(new File(solution, "META-INF/epehold/demo/1.0/APP-INF/classes/data/com.metasolv.impl.entity.SpecificationDAO").isFile());
        assertTrue(new File(solution, "META-INF/epehold/demo/1.0/PRODUCT_HOME/config/ph.txt").isFile());
    }

    @Test
    public void deploysIntoAFolderAndUninstallsSkippingAnAbsentCartridge() throws Exception {
        // The solution folder is created before deploy runs.
        new File(out, "home/build/inventory").mkdirs();
        ant("deploy", properties());

        File inv = new File(out, "home/build/inventory/inv.war");
        File result = new File(out, "appredeploy");
        // The existence of the appredeploy file is what signals that an application redeploy is
        // needed.
        assertTrue(result.isFile(), "a page needs an application redeploy");
        assertTrue(entries(inv).contains("WEB-INF/html/desktop/Hello.page"));
        assertTrue(entries(inv).contains("WEB-INF/app.txt"));
        assertTrue(new File(out, "home/config/ph.txt").isFile());
        assertTrue(new File(out, "home/tasks").isFile());
        assertTrue(new File(out, "home/deps").isFile());

        // Deleting the tasks file and the result file means that whatever exists after uninstall
        // was written by uninstall alone.
        new File(out, "home/tasks").delete();
        result.delete();
        ant("uninstall", properties());

        // After uninstall the deployed web archive has no entries left.
        assertEquals(Set.of(), entries(inv));
        assertTrue(result.isFile());
        List<String> queued = new ArrayList<String>();
        // Every queued order must belong to ui 3.0, and only the task class names are collected.
        for (TaskOrder order : tasks(new File(out, "home/tasks"))) {
            assertEquals(new CartridgeKey("ui", "3.0"), order.cartridgeKey);
            queued.add(order.task.getClass().getSimpleName());
        }
        // The list is sorted by natural order, because the test checks which tasks were queued and
        // not the order they were queued in.
        queued.sort(null);
        assertEquals(List.of("RemoveAJAOPRulesTask", "RemoveContentTask"), queued);
        // The AOP filter jar's aop.xml no longer names the removed rules.
        assertFalse(Fixtures.text(new File(out, "home/build/inventory/APP-INF/lib/mslv-aop-filter.jar"),
                "META-INF/aop.xml").contains("MyRulesEP"));
    }

    @Test
    public void uninstallFailsOnAnAbsentCartridgeWhenAskedTo() throws Exception {
        new File(out, "home/build/inventory").mkdirs();
        ant("deploy", properties());
        Map<String, String> p = properties();
        p.put("failOnNoCartridge", "true");
        // The failure reaches the caller as an Ant BuildException whose message carries the
        // NoSuchCartridgeException name.
        BuildException e = assertThrows(BuildException.class, () -> ant("uninstall", p));
        assertTrue(e.getMessage().contains("NoSuchCartridgeException"), e.getMessage());
    }

    @Test
    public void uninstallOfAbsentCartridgesOnlyRunsNoRedeployStep() throws Exception {
        new File(out, "home/build/inventory").mkdirs();
        File result = new File(out, "appredeploy");
        // The result file is created beforehand; it still existing afterwards shows that uninstall
        // did not delete it.
        result.createNewFile();
        ant("uninstall", properties());
        assertTrue(result.isFile(), "the redeploy step neither wrote nor removed the result file");
    }

    @Test
    public void deployWithoutRedeployHasTheRunningServerRunTheTasks() throws Exception {
        // The server starts once per JVM, on a daemon thread, and stays up for the later tests.
        Fixtures.startServer();
        File home = new File(out, "home");
        new File(home, "build/inventory").mkdirs();
        // uim.home is a JVM-wide system property; the server reads it, so it must be set before
        // the target runs.
        System.setProperty("uim.home", home.getPath());
        File result = new File(out, "appredeploy");
        result.createNewFile();

        // Exactly one spec1 entity counts as evidence: the server runs in this JVM, so its ingest
        // shows up in this JVM's PersistenceHelper store.
        ant("deployspec", properties());

        assertFalse(result.exists(), "no redeploy: the stale result file is removed");
        assertFalse(new File(home, "tasks").exists(), "the server ran the queued tasks");
        assertTrue(PersistenceHelper.entities().stream().anyMatch(e -> e.oid.equals("spec1")));
    }

    /**
     * Deserializes the tasks file as one Java-serialized list; the cast is unchecked because
     * readObject returns Object.
     */
    @SuppressWarnings("unchecked")
    static List<TaskOrder> tasks(File tasksFile) throws Exception {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(tasksFile))) {
            return (List<TaskOrder>) in.readObject();
        }
    }
}
