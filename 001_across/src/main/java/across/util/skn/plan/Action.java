package across.util.skn.plan;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A plan step known by a unique descriptor, with the steps that its completion allows.
 */
public abstract class Action {

    protected String actionDescriptor;
    protected List<Action> allows = new LinkedList<Action>();

    public Action(String actionDescriptor) {
        this.actionDescriptor = actionDescriptor;
    }

    public String getActionDescriptor() {
        return actionDescriptor;
    }

    public Collection<Action> getAllows() {
        return allows;
    }

    @Override
    public String toString() {
        return actionDescriptor;
    }
}
