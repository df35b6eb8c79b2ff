package across.agents.emergency.centre;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One activity of an AcrossPlan for one vehicle (ACTIVITY_GOTO, ACTIVITY_EFFECT, ACTIVITY_PICKUP or
 * ACTIVITY_DROP) with its parameters. Equality is identity: activities are map keys whose
 * parameters change, and two activities may carry the same parameters.
 */
public class AcrossActivity implements Serializable {

    /**
     * Execution state of an activity within its transaction.
     */
    public enum ActivityState {
        WAITING, EXECUTING, DONE, FAILED
    }

    protected String activityType;

    protected Map<String, Object> params = new LinkedHashMap<String, Object>();

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Replaces every parameter value equal to from (as a whole) by to.
     */
    public void replaceStringInParams(String from, String to) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (from.equals(param.getValue())) {
                param.setValue(to);
            }
        }
    }

    public String toString() {
        return activityType + " " + params;
    }
}
