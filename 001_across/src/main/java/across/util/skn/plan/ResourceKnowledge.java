package across.util.skn.plan;

import across.data.Resource;
import across.util.skn.AgentKnowledge;
import across.util.skn.plan.across.PlanBase;

/**
 * Knowledge of one resource of an agent; it registers itself with its owner and as compatible
 * with the action type of each of its available actions.
 */
public class ResourceKnowledge {

    protected PlanBase planBase;
    protected AgentKnowledge owner;
    protected Resource resource;
    protected boolean available;

    public ResourceKnowledge(PlanBase planBase, AgentKnowledge owner, Resource resource, boolean available) {
        this.planBase = planBase;
        this.owner = owner;
        owner.addResource(this);
        updateResource(resource, available);
    }

    public void updateResource(Resource resource, boolean available) {
        this.resource = resource;
        this.available = available;
        if (resource.getAvailableAction() != null) {
            for (String action : resource.getAvailableAction()) {
                planBase.updateOrCreateActionType(action, this);
            }
        }
    }

    public String getResourceID() {
        return resource.getResid();
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public AgentKnowledge getResourceOwner() {
        return owner;
    }
}
