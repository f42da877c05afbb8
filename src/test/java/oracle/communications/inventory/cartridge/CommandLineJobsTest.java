/*
 * Drives the cartridge jobs end to end through their main entry points and public calls.
 * packageCartridge compiles five kinds of extension point into one record file and packages it,
 * and each test then assembles, reads back, deploys or uninstalls the result in a temporary
 * folder. Fixture inputs come from Fixtures.INPUTS and outputs go under out.
 */
package oracle.communications.inventory.cartridge;

import static oracle.communications.inventory.cartridge.Fixtures.INPUTS;
import static oracle.communications.inventory.cartridge.Fixtures.entries;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.inventory.cartridge.deploy.CartridgeUninstaller;
import oracle.communications.inventory.cartridge.deploy.DependencyManager;
import oracle.communications.inventory.cartridge.deploy.InventoryDeployer;
import oracle.communications.inventory.cartridge.rulesetep.RuleSetSourceEPExpressionParser;
import oracle.communications.inventory.cartridge.specificationep.AbstractSpecificationEPExpression;

/**
 * Jobs 1 to 6 through their main commands and public calls.
 */
public class CommandLineJobsTest {
    @TempDir
    File out;

    private String in(String name) {
        return new File(INPUTS, name).getPath();
    }

    private String o(String name) {
        return new File(out, name).getPath();
    }

    /** Compiles a page, a specification, a rule set, a JPA object and AOP rules, and packages them. */
    private File packageCartridge(String name, String version) {
        // All five compile steps append to this one record file, which the packager then turns
        // into <name>.car.
        String record = o(name + ".record");
        // Class arguments take the form class name, bar, source file path; -xclassdep is given the
        // location of the jar that holds Ant's Project class.
        compile(record, "tapestry_page", "-name", "Hello", "-spec", in("Hello.page"), "-template", in("Hello.html"),
                "-class", "pkg.HelloPage|" + in("src/pkg/HelloPage.java"),
                "-classdep", "pkg.Helper|" + in("src/pkg/Helper.java"),
                "-xclassdep", org.apache.tools.ant.Project.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        compile(record, "specification", "-oid", "spec1", "-extent", in("spec.xml"));
        compile(record, "rule_set", "-oid", "rs1", "-extent", in("ruleset.xml"));
        compile(record, "jdo_object", "-oid", "jpa1", "-extent", in("jpa.xml"));
        // Parses the rule set into ruleset.ser first, because the AOP rules step below reads it
        // through -ruleset.
        RuleSetSourceEPExpressionParser.main(new String[] {"-oid", "rs1", "-extent", in("ruleset.xml"), "-output", o("ruleset.ser")});
        compile(record, "ajaop_rules", "-name", "MyRulesEP", "-pointcut", in("aop.xml"), "-eplist", in("eplist.txt"),
                "-eprslist", in("eprslist.txt"), "-ruleset", o("ruleset.ser"));
        CartridgePackager.main(new String[] {name, version, record, o(name + ".car")});
        return new File(out, name + ".car");
    }

    private void compile(String record, String eptype, String... args) {
        // The common arguments come first: the extension point type, the shared classes output
        // folder and the record file; the type-specific arguments follow.
        List<String> all = new ArrayList<String>(List.of("-eptype", eptype, "-output", o("classes"), "-record", record));
        all.addAll(List.of(args));
        CartridgeMaterialCompiler.main(all.toArray(new String[0]));
    }

    @Test
    public void compilesPackagesAndAssemblesACompoundCartridgeIntoASolutionArchive() throws Exception {
        File car = packageCartridge("cli", "1.0");
        // One recorded extension point per compile call: page, specification, rule set, JPA object
        // and AOP rules.
        assertEquals(5, Util.getExtensionPoints(new File(out, "cli.record")).size());
        File compound = new File(out, "compound.car");
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(compound))) {
            // An empty non-cartridge entry sits beside the nested cartridge in
            // META-INF/cartridges; the next putNextEntry closes it.
            z.putNextEntry(new java.util.zip.ZipEntry("META-INF/cartridges/compound.txt"));
            z.putNextEntry(new java.util.zip.ZipEntry("META-INF/cartridges/cli.car"));
            z.write(java.nio.file.Files.readAllBytes(car.toPath()));
        }
        // The target ear starts with one placeholder entry in inv.war, which shows that assembly
        // keeps existing content.
        File ear = Fixtures.zip(new File(out, "inventory.ear"), "inv.war/placeholder", "");

        // The ear is assembled from the compound file, so the nested cli.car must be found and
        // assembled.
        SolutionAssembler.main(new String[] {ear.getPath(), compound.getPath()});

        Set<String> names = entries(ear);
        assertTrue(names.contains("META-INF/cartridges"));
        // The page class, compiled from its Java source, lands in the cartridge's epehold folder
        // under inv.war.
        assertTrue(names.contains("META-INF/epehold/cli/1.0/inv.war/WEB-INF/classes/pkg/HelloPage.class"), names.toString());
        assertTrue(names.contains("META-INF/epehold/cli/1.0/APP-INF/classes/data/com.example.Thing"));
        assertTrue(names.contains("inv.war/placeholder"));
    }

    @Test
    public void assemblesADescriptorByCall() throws Exception {
        File car = packageCartridge("cli", "1.0");
        CartridgeDescriptor descriptor = new DefaultEPCartridgeEnvironment(new CartridgeArchive(car)).getCartridgeDescriptor();
        File solution = new File(out, "solution");
        solution.mkdirs();

        new SolutionAssembler().assembleSolution(descriptor, solution);

        Collection<CartridgeDescriptor> assembled =
                new DefaultEPSolutionEnvironment(new FileSystemContentHolder(solution)).getCartridgeDescriptors();
        // Reading the solution back must give exactly the one assembled descriptor, equal to the
        // one read from the cartridge.
        assertEquals(Set.of(descriptor), new HashSet<CartridgeDescriptor>(assembled));
        assertTrue(new File(solution, "META-INF/epehold/cli/1.0/inv.war/WEB-INF/html/desktop/Hello.page").isFile());
    }

    @Test
    public void deploysIntoAnArchiveApplicationAndUninstallsFromIt() throws Exception {
        File car = packageCartridge("cli", "1.0");
        File home = new File(out, "home");
        File ear = Fixtures.zip(new File(home, "build/dist/inventory.ear"), "inv.war/placeholder", "");
        SolutionAssembler.main(new String[] {ear.getPath(), car.getPath()});

        // A page needs an application redeploy, so the running server is not asked to run tasks.
        InventoryDeployer.main(new String[] {ear.getPath(), home.getPath(), car.getPath()});

        // Lists the entries of the war nested inside the ear.
        Set<String> war = entries(ear, "inv.war");
        assertTrue(war.contains("WEB-INF/html/desktop/Hello.page"), war.toString());
        assertTrue(war.contains("WEB-INF/classes/pkg/Helper.class"));
        // AOP rules reach the application as META-INF/aop.xml inside
        // APP-INF/lib/mslv-aop-filter.jar.
        assertTrue(entries(ear, "APP-INF/lib/mslv-aop-filter.jar").contains("META-INF/aop.xml"));
        // A tasks file in home shows the tasks were queued rather than run.
        assertTrue(new File(home, "tasks").isFile());

        Fixtures.startServer();
        // Points the deploy and uninstall calls below at this home through the uim.home system
        // property, which stays set for the rest of the JVM.
        System.setProperty("uim.home", home.getPath());
        // Only content and AOP rules have uninstallers, so uninstall a cartridge of product-home
        // content: it needs no redeploy, so the running server removes the content at once.
        File record = new File(out, "ph.record");
        // A single path element that holds a slash; the file still lands at home/config/ph.txt.
        List<String> path = List.of("config/ph.txt");
        oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression content =
                new oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression();
        content.content = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(new File(in("phfile.txt"))));
        content.path = path;
        content.realm = content.PRODUCT_HOME_REALM;
        // Records the content directly, without the compiler command, into its own record file.
        new DefaultEPCompilationEnvironment(new File(out, "phclasses"), record).recordExtensionPoints(Set.of(content));
        CartridgePackager.main(new String[] {"ph", "1.0", record.getPath(), o("ph.car")});
        SolutionAssembler.main(new String[] {ear.getPath(), o("ph.car")});
        // Deploys by a name:version key instead of a cartridge file.
        InventoryDeployer.main(new String[] {ear.getPath(), home.getPath(), "ph:1.0"});
        assertTrue(new File(home, "config/ph.txt").isFile());
        assertFalse(new File(home, "tasks").exists(), "the server ran the queued tasks");

        CartridgeUninstaller.main(new String[] {ear.getPath(), home.getPath(), "ph:1.0"});

        assertFalse(new File(home, "config/ph.txt").exists());
        assertFalse(new File(home, "tasks").exists());
        assertTrue(entries(ear, "inv.war").contains("WEB-INF/html/desktop/Hello.page"), "other cartridges stay");
    }

    @Test
    public void deploysKeysByCallAndFailsOnAMissingDependency() throws Exception {
        File home = new File(out, "home");
        File solution = new File(home, "build/inventory");
        solution.mkdirs();
        // Two cartridges with the same specification, the second declaring an explicit dependency
        // on the first; _b0 is part of each version.
        for (String[] cart : new String[][] {{"base", "1.0_b0"}, {"top", "2.0_b0"}}) {
            CartridgeDescriptor d = new CartridgeDescriptor(cart[0], cart[1]);
            AbstractSpecificationEPExpression spec = new AbstractSpecificationEPExpression();
            spec.oid = "spec1";
            spec.extentXMLContent = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(new File(in("spec.xml"))));
            d.addExtensionPointExpressions(Set.of(spec));
            if (cart[0].equals("top")) {
                d.addExplicitDependencies(Set.of(new CartridgeDependency("base", "1.0_b0")));
            }
            new SolutionAssembler().assembleSolution(d, solution);
        }

        // DeploymentManager deploys by key and adds the build suffix itself.
        new InventoryDeployer().deployInventory(new ArrayList<CartridgeKey>(List.of(new CartridgeKey("base", "1.0"))), solution, home);
        // Deploying base queues tasks in home, as the tasks file shows.
        assertTrue(new File(home, "tasks").isFile());

        // Deploying a key that the solution lacks throws MissingCartridgeDependency carrying that
        // key.
        DependencyManager.MissingCartridgeDependency e = assertThrows(DependencyManager.MissingCartridgeDependency.class,
                () -> new InventoryDeployer().deployInventory(Set.of(new CartridgeKey("gone", "1.0")), solution, home, false));
        assertEquals(new CartridgeKey("gone", "1.0"), e.key);
    }
}
