/*
 * Checks rules that bundling depends on, each inside a temporary folder: how message map entry
 * names become a realm, path and locale, where an application message map lands in an assembled
 * solution, how AOP rule directories and extent objects merge, how compound cartridges are found,
 * that packaged content follows its archive when moved, and how nested archive removals commit.
 * The helpers write small fixture files and zips under dir.
 */
package oracle.communications.inventory.cartridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.inventory.cartridge.ajaoprulesep.AbstractAspectJAOPRulesEPExpression;
import oracle.communications.inventory.cartridge.ajaoprulesep.AspectJAOPRulesEPBundler;
import oracle.communications.inventory.cartridge.ant.MessageMapSourceEPEAntParser;
import oracle.communications.inventory.cartridge.messagemapep.AbstractMessageMapEPExpression;
import oracle.communications.inventory.cartridge.specificationep.AbstractSpecificationEPExpression;

/**
 * The rules that compiling, packaging and assembling rest on.
 */
public class BundlingRulesTest {
    @TempDir
    File dir;

    /**
     * Writes the text to a file of that name under the temporary folder and returns a file system
     * location for it, the form every bundling call here reads content from.
     */
    private ContentLocation file(String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(f));
    }

    /**
     * Zips each name with the same one-line properties body and parses the zip as a message map
     * source; each call rewrites maps.zip, so only the latest names are seen.
     */
    private Collection<ExtensionPointExpression> messageMaps(String... names) throws IOException {
        List<String> pairs = new ArrayList<String>();
        for (String name : names) {
            pairs.add(name);
            pairs.add("k=v\n");
        }
        MessageMapSourceEPEAntParser parser = new MessageMapSourceEPEAntParser();
        // Fixtures.zip takes alternating entry names and contents, so pairs holds name, body,
        // name, body.
        parser.setFile(Fixtures.zip(new File(dir, "maps.zip"), pairs.toArray(new String[0])));
        return parser.getExtensionPointExpressions();
    }

    @Test
    public void messageMapNamesGiveRealmPathAndLocale() throws Exception {
        // A TreeMap sorts its keys, so the joined string below does not depend on the order in
        // which the parser returns expressions.
        Map<String, String> seen = new TreeMap<String, String>();
        for (ExtensionPointExpression epe : messageMaps("app.ear/lib/x.jar/msg/a_en_US.properties",
                "config/b_fr.properties", "c.properties", "d_de_CH_WIN_X.properties")) {
            AbstractMessageMapEPExpression mm = (AbstractMessageMapEPExpression) epe;
            // The key is the last dot segment of the realm plus the path list; the value is
            // language|country|variant, with empty parts left blank.
            seen.put(mm.realm.substring(mm.realm.lastIndexOf('.') + 1) + " " + mm.path,
                    mm.locale.getLanguage() + "|" + mm.locale.getCountry() + "|" + mm.locale.getVariant());
        }
        // Traced: a leading .ear segment selects the application realm and is dropped, and the
        // path splits after x.jar. c.properties still gets a locale with all three parts empty,
        // and in d_de_CH_WIN_X everything after the country, WIN_X, becomes the variant.
        assertEquals("{ENTERPRISE_APPLICATION [lib/x.jar, msg/a_en_US.properties]=en|US|, "
                + "PRODUCT_HOME [c.properties]=||, PRODUCT_HOME [config/b_fr.properties]=fr||, "
                + "PRODUCT_HOME [d_de_CH_WIN_X.properties]=de|CH|WIN_X}", seen.toString());

        // A name without .properties, and two names whose locale suffixes are refused, must each
        // make the parser throw IllegalArgumentException, reported under that name.
        for (String bad : new String[] {"a.txt", "a_en_fr.properties", "a_en_x_US.properties"}) {
            assertThrows(IllegalArgumentException.class, () -> messageMaps(bad), bad);
        }
    }

    @Test
    public void anApplicationMessageMapAssemblesIntoAFolderOfItsArchive() throws Exception {
        CartridgeDescriptor d = new CartridgeDescriptor("maps", "1");
        d.addExtensionPointExpressions(messageMaps("lbl.ear/inv.war/WEB-INF/classes/lbl_fr.properties"));
        File solution = new File(dir, "solution");
        solution.mkdirs();

        // Assembly puts each cartridge's content under META-INF/epehold/<name>/<version>/, here
        // maps/1, followed by the expression's path.
        new SolutionAssembler().assembleSolution(d, solution);

        // inv.war stays a folder, where a page's files of the same cartridge go too.
        assertTrue(new File(solution, "META-INF/epehold/maps/1/inv.war/WEB-INF/classes/lbl_fr.properties").isFile());
    }

    @Test
    public void aopDirectoryEntriesMergeByNameOnlyWhenEqualOrOverwritten() throws Exception {
        FileSystemContentHolder holder = new FileSystemContentHolder(dir);
        List<String> path = List.of("eps.txt");
        ContentLocation ep = file("ep.txt", "R#rules#void x()\n");
        // The second argument is the key that each line of the merged content begins with, here O
        // and then R.
        AspectJAOPRulesEPBundler.mergeEPDirectoryContent(file("other.txt", "O#other#void o()\n"), "O", holder, path, false);
        AspectJAOPRulesEPBundler.mergeEPDirectoryContent(ep, "R", holder, path, false);
        // Merging the identical R entry a second time is accepted and leaves a single R line.
        AspectJAOPRulesEPBundler.mergeEPDirectoryContent(ep, "R", holder, path, false);
        assertEquals(List.of("O#other#void o()", "R#rules#void x()"), Files.readAllLines(new File(dir, "eps.txt").toPath()));

        ContentLocation changed = file("changed.txt", "R#new rules#void y()\n");
        // The same key with different text and overwrite false is a conflict and throws
        // IOException.
        assertThrows(IOException.class,
                () -> AspectJAOPRulesEPBundler.mergeEPDirectoryContent(changed, "R", holder, path, false));
        // With overwrite true, the changed R line takes the old R line's place and O is kept.
        AspectJAOPRulesEPBundler.mergeEPDirectoryContent(changed, "R", holder, path, true);
        assertEquals(List.of("O#other#void o()", "R#new rules#void y()"), Files.readAllLines(new File(dir, "eps.txt").toPath()));
    }

    @Test
    public void extentObjectsMergeWhenEqualAndConflictOtherwise() throws Exception {
        FileSystemContentHolder holder = new FileSystemContentHolder(dir);
        List<String> path = List.of("data");
        ContentLocation extent = file("a.xml", "<extent><object oid=\"s1\" class=\"x.SpecificationDAO\" name=\"A\"/></extent>");
        // Objects whose classes share the simple name SpecificationDAO merge into one file in
        // data, named by a fixed package plus that simple name, whatever package each object's
        // class gives.
        ExtentUtil.bundleExtensionPoint(extent, "s1", holder, path, false);
        ExtentUtil.bundleExtensionPoint(file("b.xml", "<extent><object oid=\"s2\" class=\"y.SpecificationDAO\"/></extent>"),
                "s2", holder, path, false);
        // Bundling the same s1 object again adds nothing, so the count stays at two.
        ExtentUtil.bundleExtensionPoint(extent, "s1", holder, path, false);
        String merged = Files.readString(new File(dir, "data/com.metasolv.impl.entity.SpecificationDAO").toPath());
        // Splitting on "<object" gives one more part than there are objects, hence the minus one.
        assertEquals(2, merged.split("<object").length - 1, merged);

        ContentLocation changed = file("c.xml", "<extent><object oid=\"s1\" class=\"x.SpecificationDAO\" name=\"B\"/></extent>");
        // Changing s1's name attribute makes the same oid conflict, and an oid the extent lacks
        // also fails; both throw IOException.
        assertThrows(IOException.class, () -> ExtentUtil.bundleExtensionPoint(changed, "s1", holder, path, false));
        assertThrows(IOException.class, () -> ExtentUtil.bundleExtensionPoint(extent, "absent", holder, path, false));
    }

    @Test
    public void compoundCartridgesAreFoundByTheirNestedCartridges() throws Exception {
        CartridgeDescriptor d = new CartridgeDescriptor("inner", "1");
        File inner = new File(dir, "inner.car");
        // Records a bare descriptor into inner.car, which commit writes out as a cartridge
        // archive.
        DefaultEPCartridgeEnvironment env = new DefaultEPCartridgeEnvironment(new CartridgeArchive(inner));
        env.record(d);
        env.commit();
        File compound = new File(dir, "compound.car");
        Archive archive = new Archive(compound);
        // compound.car carries inner.car as an entry under META-INF/cartridges, the folder
        // searched for nested cartridges.
        archive.place(new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(inner)),
                List.of("META-INF/cartridges/inner.car"));
        archive.commit();
        // text.car has only a non-cartridge entry in that folder, so it must yield no key.
        File onlyText = Fixtures.zip(new File(dir, "text.car"), "META-INF/cartridges/compound.txt", "x");

        Map<File, Collection<CartridgeKey>> found = new HashMap<File, Collection<CartridgeKey>>();
        for (File car : new File[] {inner, compound, onlyText}) {
            Collection<CartridgeKey> keys = new HashSet<CartridgeKey>();
            // Each file gets fresh collections; keys gathers the cartridge keys that the work list
            // finds for that file alone.
            oracle.communications.inventory.cartridge.deploy.Util.compileCartridgeWorkList(car, dir, null,
                    new HashSet<File>(), keys, new HashSet<CartridgeDescriptor>(), new HashMap<CartridgeKey, Boolean>(),
                    new HashSet<File>());
            found.put(car, keys);
        }
        assertEquals(List.of(new CartridgeKey("inner", "1")), List.copyOf(found.get(inner)));
        assertEquals(List.of(new CartridgeKey("inner", "1")), List.copyOf(found.get(compound)));
        assertTrue(found.get(onlyText).isEmpty());
    }

    @Test
    public void aCartridgePackagedUnderARelativeNameAlsoOverItselfKeepsItsContentWithTheArchive() throws Exception {
        // A path relative to the working folder and outside @TempDir, made unique by the
        // nanosecond clock and deleted in the finally block.
        File relativeDir = new File("target/relative-" + System.nanoTime());
        File record = new File(dir, "record");
        AbstractSpecificationEPExpression spec = new AbstractSpecificationEPExpression();
        spec.oid = "s1";
        spec.extentXMLContent = file("s.xml", "<extent><object oid=\"s1\" class=\"x.SpecificationDAO\"/></extent>");
        AbstractAspectJAOPRulesEPExpression aop = new AbstractAspectJAOPRulesEPExpression();
        aop.name = "MyRulesEP";
        aop.AJAOPXMLContent = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(new File(Fixtures.INPUTS, "aop.xml")));
        aop.AJAOPEPDirectoryContent = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(new File(Fixtures.INPUTS, "eplist.txt")));
        aop.AJAOPEPRuleSetDirectoryContent = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(new File(Fixtures.INPUTS, "eprslist.txt")));
        // Records a specification and AOP rules, built from fixture inputs, into the record file
        // while compiling into dir.
        new DefaultEPCompilationEnvironment(dir, record).recordExtensionPoints(List.of(spec, aop));
        try {
            // Packaged again over the existing cartridge, whose entries the AOP rules keep.
            for (int i = 0; i < 2; i++) {
                new CartridgePackager().packageCartridge("rel", "1", record, new HashSet<Dependency>(), new File(relativeDir, "rel.car"));
            }
            File moved = new File(dir, "moved.car");
            assertTrue(new File(relativeDir, "rel.car").renameTo(moved));

            CartridgeDescriptor d = new DefaultEPCartridgeEnvironment(new CartridgeArchive(moved)).getCartridgeDescriptor();
            for (ExtensionPointExpression packaged : d.getExtensionPointExpressions()) {
                boolean isSpec = packaged instanceof AbstractSpecificationEPExpression;
                // Only specification and AOP rules expressions were recorded, so anything that is
                // not a specification is cast to the AOP type.
                ContentLocation content = isSpec
                        ? ((AbstractSpecificationEPExpression) packaged).extentXMLContent
                        : ((AbstractAspectJAOPRulesEPExpression) packaged).AJAOPEPDirectoryContent;
                // Each packaged content is an entry of a zip whose location is the moved archive's
                // absolute file, so locations follow the archive the descriptor was read from, not
                // the path used for packaging.
                assertEquals(moved.getAbsoluteFile(), ((FileSystemContentID) ((ZipFileContentID) content.id).archiveContent.id).file);
                assertTrue(new String(content.getContent().readAllBytes()).contains(isSpec ? "s1" : "MyRulesEP"));
            }
            File solution = new File(dir, "solution");
            solution.mkdirs();
            new SolutionAssembler().assembleSolution(d, solution);
            // Assembling the AOP rules writes the extension point list into the cartridge's
            // APP-INF/classes/data folder.
            assertTrue(new File(solution, "META-INF/epehold/rel/1/APP-INF/classes/data/extension-points.txt").isFile());
        } finally {
            new File(relativeDir, "rel.car").delete();
            relativeDir.delete();
        }
    }

    @Test
    public void anArchiveCommitsRemovalsAlsoInsideAnExistingNestedArchive() throws Exception {
        // inv.war starts with two pages, a.page and b.page; the ear then holds the war and two
        // text files.
        File war = Fixtures.zip(new File(dir, "inv.war"), "a.page", "a", "b.page", "b");
        File ear = new File(dir, "inventory.ear");
        Archive build = new Archive(ear);
        build.place(new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(war)), List.of("inv.war"));
        build.place(file("c.txt", "c"), List.of("c.txt"));
        build.place(file("d.txt", "d"), List.of("d.txt"));
        build.commit();

        FastArchive archive = new FastArchive(ear);
        // A path of two segments removes an entry inside the nested archive named by the first
        // segment.
        archive.remove(List.of("inv.war", "a.page"));
        archive.remove(List.of("c.txt"));
        // Removes from a nested archive that the ear lacks; the commit must not create that
        // archive.
        archive.remove(List.of("new.war", "x"));
        archive.commit();

        // The top level keeps inv.war and d.txt, and the rewritten war keeps only b.page.
        assertEquals(java.util.Set.of("inv.war", "d.txt"), Fixtures.entries(ear));
        assertEquals(java.util.Set.of("b.page"), Fixtures.entries(ear, "inv.war"));
        assertFalse(Fixtures.entries(ear).contains("new.war"), "no nested archive of removals alone");
    }
}
