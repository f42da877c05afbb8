/*
 * Checks DependencyManager and InventoryDeployer directly, without Ant, against small solutions
 * built in a temporary home. The manager helper records the given cartridge descriptors into a
 * solution environment under build/inventory and commits them. It then wraps that environment,
 * with a deployment environment over the same folders, in a DependencyManager. The tests add
 * dependencies and read the fulfillment plan back, or expect MissingCartridgeDependency. The last
 * test puts one expression of each type into its own cartridge and records what
 * requiresAppRedeploy answers for it.
 */
package oracle.communications.inventory.cartridge.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.inventory.cartridge.CartridgeDependency;
import oracle.communications.inventory.cartridge.CartridgeDescriptor;
import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.DefaultEPSolutionEnvironment;
import oracle.communications.inventory.cartridge.Dependency;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentHolder;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.ajaoprulesep.AbstractAspectJAOPRulesEPExpression;
import oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression;
import oracle.communications.inventory.cartridge.jpabundleep.AbstractJPABundleEPExpression;
import oracle.communications.inventory.cartridge.jpaobjectep.AbstractJPAObjectEPExpression;
import oracle.communications.inventory.cartridge.messagemapep.AbstractMessageMapEPExpression;
import oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression;
import oracle.communications.inventory.cartridge.specificationep.AbstractSpecificationEPExpression;
import oracle.communications.inventory.cartridge.tapestrypageep.AbstractMessageMappingEPExpression;
import oracle.communications.inventory.cartridge.tapestrypageep.AbstractTapestryPageEPExpression;
import oracle.communications.inventory.cartridge.tapestrypageep.MessageMappingContentLocation;

/**
 * The rules a deploy rests on: the fulfillment plan, missing dependencies, and which extension
 * points need an application redeploy.
 */
public class DeployRulesTest {
    /**
     * A fresh home for each test; the solution folder lies under it, at build/inventory.
     */
    @TempDir
    File home;

    /**
     * Each argument is one cartridge, written as its name followed by the names it depends on,
     * separated by single spaces, all at version "1". For example, "a b c" records a, with
     * explicit dependencies on b and c.
     */
    private DependencyManager manager(String... nameThenDeps) throws Exception {
        File solution = new File(home, "build/inventory");
        solution.mkdirs();
        DefaultEPSolutionEnvironment senv = new DefaultEPSolutionEnvironment(new FileSystemContentHolder(solution));
        // A HashSet, so the descriptors are recorded in no particular order, whatever the order of
        // the arguments.
        Collection<CartridgeDescriptor> carts = new HashSet<CartridgeDescriptor>();
        for (String spec : nameThenDeps) {
            String[] names = spec.split(" ");
            CartridgeDescriptor cart = new CartridgeDescriptor(names[0], "1");
            for (int i = 1; i < names.length; i++) {
                // Each dependency is added as its own one-element set.
                cart.addExplicitDependencies(Set.of(new CartridgeDependency(names[i], "1")));
            }
            carts.add(cart);
        }
        // The descriptors are recorded and committed before the manager is built over the
        // environment.
        senv.record(carts);
        senv.commit();
        return new DependencyManager(senv, new DefaultEPDeploymentEnvironment(solution, home));
    }

    /**
     * The fulfillment plan is a list of dependency sets, so expected plan steps are built with
     * this same helper.
     */
    private static Set<Dependency> deps(String... names) {
        Set<Dependency> deps = new HashSet<Dependency>();
        for (String name : names) {
            deps.add(new CartridgeDependency(name, "1"));
        }
        return deps;
    }

    @Test
    public void dependenciesArePlannedBeforeTheirDependentsAndACycleIsLeftOut() throws Exception {
        // a needs b and c, and b needs c; asking for a plans c first, then b, then a, each in a
        // set of its own.
        DependencyManager chain = manager("a b c", "b c", "c");
        chain.addDependencies(deps("a"), false);
        assertEquals(List.of(deps("c"), deps("b"), deps("a")), chain.generateFulfillmentPlan());

        // x and y depend on each other while z stands alone; asking for x and z plans only z.
        DependencyManager cycle = manager("x y", "y x", "z");
        cycle.addDependencies(deps("x", "z"), false);
        assertEquals(List.of(deps("z")), cycle.generateFulfillmentPlan());
    }

    @Test
    public void aDependencyMissingFromTheSolutionFails() throws Exception {
        // a depends on gone, which is never recorded in the solution.
        DependencyManager manager = manager("a gone");
        DependencyManager.MissingCartridgeDependency e = assertThrows(DependencyManager.MissingCartridgeDependency.class,
                () -> manager.addDependencies(deps("a"), false));
        // The exception's key names the missing cartridge together with the version asked for.
        assertEquals(new CartridgeKey("gone", "1"), e.key);
    }

    @Test
    public void applicationRedeployIsNeededPerExtensionPointType() throws Exception {
        // All the expressions share this one content location.
        ContentLocation c = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(new File(home, "c")));
        // Insertion order is kept, so the map's toString matches the expected string entry by
        // entry.
        Map<String, ExtensionPointExpression> epes = new LinkedHashMap<String, ExtensionPointExpression>();
        AbstractContentEPExpression app = new AbstractContentEPExpression();
        app.content = c;
        // Application-realm paths start with the web archive, while the product-home path below is
        // a bare file name.
        app.path = List.of("inv.war", "a.txt");
        app.realm = AbstractContentEPExpression.ENTERPRISE_APPLICATION_REALM;
        epes.put("application content", app);
        AbstractContentEPExpression ph = new AbstractContentEPExpression();
        ph.content = c;
        ph.path = List.of("a.txt");
        ph.realm = AbstractContentEPExpression.PRODUCT_HOME_REALM;
        epes.put("product-home content", ph);
        AbstractMessageMapEPExpression mm = new AbstractMessageMapEPExpression();
        mm.content = c;
        mm.path = List.of("inv.war", "m.properties");
        mm.realm = AbstractContentEPExpression.ENTERPRISE_APPLICATION_REALM;
        epes.put("message map", mm);
        AbstractMessageMappingEPExpression mapping = new AbstractMessageMappingEPExpression();
        mapping.pageName = "P";
        // The mapping content reuses c's context and id, adding an encoding and the French locale.
        mapping.messageMappingContent = new MessageMappingContentLocation(c.context, c.id, "ISO-8859-1", Locale.FRENCH);
        epes.put("page message mapping", mapping);
        AbstractTapestryPageEPExpression page = new AbstractTapestryPageEPExpression();
        page.pageName = "P";
        epes.put("page", page);
        AbstractAspectJAOPRulesEPExpression aop = new AbstractAspectJAOPRulesEPExpression();
        aop.name = "R";
        // A chained assignment gives all three AOP contents the same location.
        aop.AJAOPXMLContent = aop.AJAOPEPDirectoryContent = aop.AJAOPEPRuleSetDirectoryContent = c;
        epes.put("AOP rules", aop);
        AbstractSpecificationEPExpression spec = new AbstractSpecificationEPExpression();
        spec.oid = "s";
        spec.extentXMLContent = c;
        epes.put("specification", spec);
        AbstractRuleSetEPExpression rules = new AbstractRuleSetEPExpression();
        rules.oid = "r";
        rules.extentXMLContent = c;
        epes.put("rule set", rules);
        AbstractJPAObjectEPExpression jpa = new AbstractJPAObjectEPExpression();
        jpa.oid = "j";
        jpa.extentXMLContent = c;
        epes.put("JPA object", jpa);
        AbstractJPABundleEPExpression bundle = new AbstractJPABundleEPExpression();
        bundle.jdoBundleContent = c;
        epes.put("persistent bundle", bundle);

        File solution = new File(home, "build/inventory");
        solution.mkdirs();
        Map<String, Boolean> redeploy = new LinkedHashMap<String, Boolean>();
        // Each expression goes into its own cartridge c 1, checked by a new deployer, so each
        // answer belongs to exactly one extension point type.
        for (Map.Entry<String, ExtensionPointExpression> e : epes.entrySet()) {
            CartridgeDescriptor cart = new CartridgeDescriptor("c", "1");
            cart.addExtensionPointExpressions(Set.of(e.getValue()));
            redeploy.put(e.getKey(), new InventoryDeployer().requiresAppRedeploy(cart, solution, home));
        }
        // Application-realm content, message maps, page message mappings, pages and AOP rules need
        // a redeploy; product-home content, specifications, rule sets, JPA objects and persistent
        // bundles do not.
        assertEquals("{application content=true, product-home content=false, message map=true, "
                + "page message mapping=true, page=true, AOP rules=true, specification=false, rule set=false, "
                + "JPA object=false, persistent bundle=false}", redeploy.toString());
    }
}
