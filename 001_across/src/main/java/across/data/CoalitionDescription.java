/*
 * A plain serializable bean carrying a coalition's leader, its member names and four text fields
 * about its task. It has no XML annotations and no checks; every field is null until it is set.
 */
package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A new coalition, shown by the visualisation: its leader, members and task.
 */
public class CoalitionDescription implements Serializable {

    private String CoalitionLeader;
    private List<String> CoalitionMember;
    private String TaskDegree;
    private String TaskDisaster;
    private String TaskLocation;
    private String TaskName;

    public String getCoalitionLeader() {
        return CoalitionLeader;
    }

    public void setCoalitionLeader(String value) {
        this.CoalitionLeader = value;
    }

    /**
     * Creates an empty list on first use and returns that same live list, so members are added
     * through it. No setter exists.
     */
    public List<String> getCoalitionMember() {
        if (CoalitionMember == null) {
            CoalitionMember = new ArrayList<String>();
        }
        return this.CoalitionMember;
    }

    public String getTaskDegree() {
        return TaskDegree;
    }

    public void setTaskDegree(String value) {
        this.TaskDegree = value;
    }

    public String getTaskDisaster() {
        return TaskDisaster;
    }

    public void setTaskDisaster(String value) {
        this.TaskDisaster = value;
    }

    public String getTaskLocation() {
        return TaskLocation;
    }

    public void setTaskLocation(String value) {
        this.TaskLocation = value;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setTaskName(String value) {
        this.TaskName = value;
    }
}
