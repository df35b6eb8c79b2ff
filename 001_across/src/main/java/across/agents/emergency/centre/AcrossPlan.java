package across.agents.emergency.centre;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A rescue plan in the terms of the across agents: the activities with the resource that handles
 * each, the drivers and materials to schedule, and the predecessors of each activity.
 */
public class AcrossPlan {

    /** Activity to the id of the driver (resource) that carries it out. */
    Map<AcrossActivity, String> activitiesHandlers = new HashMap<AcrossActivity, String>();

    /** Driver id to the directory type of the agents that can be that driver. */
    Map<String, String> drivers = new HashMap<String, String>();

    /** Material (storage) id to the kind of storage that provides it. */
    Map<String, String> material = new HashMap<String, String>();

    /** Activity to the activities that must be done before it starts. */
    Map<AcrossActivity, List<AcrossActivity>> precedences = new HashMap<AcrossActivity, List<AcrossActivity>>();

    public Map<AcrossActivity, String> getActivitiesHandlers() {
        return activitiesHandlers;
    }

    public Map<String, String> getDrivers() {
        return drivers;
    }

    public Map<String, String> getMaterial() {
        return material;
    }

    public Map<AcrossActivity, List<AcrossActivity>> getPrecedences() {
        return precedences;
    }
}
