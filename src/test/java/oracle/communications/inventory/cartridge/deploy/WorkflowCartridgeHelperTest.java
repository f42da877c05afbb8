package oracle.communications.inventory.cartridge.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.inventory.cartridge.Fixtures;

/**
 * Job 9: workflow specifications from a cartridge's ewo folders, as the server's stand-in
 * receives them.
 */
public class WorkflowCartridgeHelperTest {
    @TempDir
    File dir;

    /** What the server's stand-in reported during the last install, also when it failed. */
    private String reported;

    private String install(File cartridge) throws IOException {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            WorkflowCartridgeHelper.installWorkFlowSpecification(cartridge.getPath());
        } finally {
            System.setErr(err);
            reported = captured.toString();
        }
        return reported;
    }

    @Test
    public void eachProcessBecomesASpecificationWithItsActivitiesLinksAndCriticalFlags() throws Exception {
        File car = Fixtures.zip(new File(dir, "wf.car"),
                "ewo/AddService/process/addservice.xml",
                "<definitions><process name=\"AddServiceWF\">"
                        + "<activity name=\"Design\"><task>DesignTask</task><description>design it</description></activity>"
                        + "<activity name=\"Note\"/>"
                        + "<activity name=\"Build\"><task>BuildTask</task></activity>"
                        + "<transition><from><activity>Design</activity></from><to>Build</to></transition>"
                        + "<transition><from><activity>Build</activity></from><to>End</to></transition>"
                        + "</process></definitions>",
                "ewo/AddService/process/addservice_companion.xml",
                "<process><CriticalActivity><Activity>Build</Activity></CriticalActivity></process>");

        String reported = install(car);

        // Splitting on the header and subtracting one counts how often it occurs: one
        // specification gives two pieces, and 2 - 1 = 1.
        assertEquals(1, reported.split("workflow specification ").length - 1, reported);
        assertTrue(reported.contains("workflow specification AddServiceWF "), reported);
        assertTrue(reported.contains("activity id=0 name=Design spec=DesignTask duration=0 critical=false "
                + "milestone=false predecessors=[] description=design it"), reported);
        // Build keeps id 2 although Note was skipped, so ids follow position in the process. The
        // critical flag comes from the companion file, and predecessor 0 is Design.
        assertTrue(reported.contains("activity id=2 name=Build spec=BuildTask duration=0 critical=true "
                + "milestone=false predecessors=[0]"), reported);
        assertFalse(reported.contains("name=Note"), reported);
    }

    @Test
    public void folderEntriesAndProcessFoldersOutsideEwoAreNoProcessFiles() throws Exception {
        // Fixtures.zip takes names and contents in pairs. Names ending in a slash are folder
        // entries, and lib/process lies outside ewo.
        File car = Fixtures.zip(new File(dir, "folders.car"), "lib/process/p.jar", "x", "ewo/", "", "ewo/Order/", "",
                "ewo/Order/process/", "",
                "ewo/Order/process/order.xml", "<process name=\"OrderWF\"><activity name=\"A\"><task>T</task></activity></process>");

        assertTrue(install(car).contains("workflow specification OrderWF "));
    }

    @Test
    public void aTransitionIntoAnActivityWithoutATaskAddsNoLink() throws Exception {
        File car = Fixtures.zip(new File(dir, "wait.car"), "ewo/Order/process/order.xml",
                "<process name=\"OrderWF\"><activity name=\"Take\"><task>T</task></activity><activity name=\"Wait\"/>"
                        + "<activity name=\"Fill\"><task>F</task></activity>"
                        + "<transition><from><activity>Take</activity></from><to>Wait</to></transition>"
                        + "<transition><from><activity>Take</activity></from><to>Fill</to></transition></process>");

        String reported = install(car);

        // The Take to Wait transition adds nothing because Wait has no task, which leaves Fill
        // with only Take's id 0.
        assertTrue(reported.contains("activity id=2 name=Fill spec=F duration=0 critical=false milestone=false predecessors=[0]"), reported);
    }

    @Test
    public void aWorkflowThatFailsLeavesTheOthersInstalledAndFailsTheCall() throws Exception {
        File car = Fixtures.zip(new File(dir, "two.car"),
                "ewo/Bad/process/bad.xml", "<process><activity name=\"A\"><task>T</task></activity></process>",
                "ewo/Good/process/good.xml", "<process name=\"GoodWF\"><activity name=\"A\"><task>T</task></activity></process>");

        assertThrows(IOException.class, () -> install(car));

        // The field is read here because install threw before returning. GoodWF still appearing
        // shows that one failing workflow does not stop the rest.
        assertTrue(reported.contains("workflow specification GoodWF "), reported);
    }

    @Test
    public void aCartridgeWithoutEwoInstallsNothing() throws Exception {
        File car = Fixtures.zip(new File(dir, "plain.car"), "META-INF/cartridge", "x");
        assertFalse(install(car).contains("workflow specification"));
    }
}
