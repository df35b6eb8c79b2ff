package weldezo.plan;

import java.io.Serializable;
import java.util.List;

/**
 * A request to the planner: the accident location ("object@from&lt;-&gt;to"), its wounded and
 * the resources the plan must not use.
 */
public class RescueTask implements Serializable {

    private String id;
    private String location;
    private int numberOfWounded;
    private List<String> unavailableResources;

    public RescueTask(String location, int numberOfWounded) {
        this.location = location;
        this.numberOfWounded = numberOfWounded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public int getNumberOfWounded() {
        return numberOfWounded;
    }

    public List<String> getUnavailableResources() {
        return unavailableResources;
    }

    public void setUnavailableResources(List<String> unavailableResources) {
        this.unavailableResources = unavailableResources;
    }
}
