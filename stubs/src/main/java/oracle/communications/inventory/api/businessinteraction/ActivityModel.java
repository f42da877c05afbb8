/*
 * Stand-in for the inventory server's workflow activity model (the server is the host and is not
 * rebuilt). A model is kept in memory and written out by WorkflowUtils.generateTemplate.
 */
package oracle.communications.inventory.api.businessinteraction;

import java.util.ArrayList;
import java.util.List;

public class ActivityModel {
    private final String name;
    private final String specName;
    private final String id;
    private int duration;
    private String description;
    private String type;
    private boolean isCritical;
    private boolean isMilestone;
    private final List<ActivityModel> predecessors = new ArrayList<ActivityModel>();

    public ActivityModel(String name, String specName, String id) {
        this.name = name;
        this.specName = specName;
        this.id = id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsCritical(boolean isCritical) {
        this.isCritical = isCritical;
    }

    public void setIsMilestone(boolean isMilestone) {
        this.isMilestone = isMilestone;
    }

    public void addPredecessor(ActivityModel predecessor) {
        predecessors.add(predecessor);
    }

    /** One line: the activity with its attributes and the ids of its predecessors. */
    public String toString() {
        StringBuilder preds = new StringBuilder();
        for (ActivityModel predecessor : predecessors) {
            preds.append(preds.length() == 0 ? "" : ",").append(predecessor.id);
        }
        return type + " id=" + id + " name=" + name + " spec=" + specName + " duration=" + duration
                + " critical=" + isCritical + " milestone=" + isMilestone + " predecessors=[" + preds
                + "] description=" + description;
    }
}
