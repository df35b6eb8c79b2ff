package weldezo.plan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A rescue plan from the planner: its activities and the constraints between them.
 */
public class RescuePlan implements Serializable {

    private List<RescueActivity> activities = new ArrayList<RescueActivity>();
    private List<PlanConstraint> constraints = new ArrayList<PlanConstraint>();

    public List<RescueActivity> getActivities() {
        return activities;
    }

    public List<PlanConstraint> getConstraints() {
        return constraints;
    }
}
