package weldezo.plan;

/**
 * The activity fromId must end before the activity toId starts.
 */
public class OrderConstraint extends PlanConstraint {

    private String fromId;
    private String toId;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }
}
