/*
 * Stand-in for the inventory server's workflow utilities (the server is the host and is not
 * rebuilt). Workflow specifications are kept in memory and reported on stderr; an activity's
 * duration and milestone flag are the duration and milestone attributes of the stored object that
 * bears the task specification's name.
 */
package oracle.communications.inventory.api.businessinteraction.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.businessinteraction.ActivityModel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.platform.persistence.PersistenceHelper;

public class WorkflowUtils {
    private static final Map<String, String> specifications = new HashMap<String, String>();

    public static int getActivityDuration(String specName) {
        String duration = specAttribute(specName, "duration");
        return duration == null ? 0 : Integer.parseInt(duration);
    }

    public static boolean getActivityIsMilestone(String specName) {
        return Boolean.parseBoolean(specAttribute(specName, "milestone"));
    }

    private static String specAttribute(String specName, String attribute) {
        for (PersistenceHelper.Entity entity : PersistenceHelper.entities()) {
            if (specName.equals(entity.getName())) {
                return entity.attributes.get(attribute);
            }
        }
        return null;
    }

    /** The activities, one a line, each with the ids of its predecessors. */
    public static String generateTemplate(List<ActivityModel> models) {
        StringBuilder template = new StringBuilder();
        for (ActivityModel model : models) {
            template.append(model).append('\n');
        }
        return template.toString();
    }

    public static synchronized void createOrUpdateWorkflowSpecification(String name, String template)
            throws ValidationException {
        if (name == null || name.isEmpty()) {
            throw new ValidationException("workflow specification without a name");
        }
        boolean update = specifications.containsKey(name);
        specifications.put(name, template);
        System.err.println("workflow specification " + name + (update ? " updated" : " created") + ":\n" + template);
    }
}
