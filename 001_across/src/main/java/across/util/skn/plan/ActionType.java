/*
 * Stores an action type's descriptor and the resources that can perform it. A resource is recorded
 * at most once, whether it comes through the constructor or is added later.
 */
package across.util.skn.plan;

import java.util.LinkedList;
import java.util.List;

/**
 * A kind of action and the resources able to perform it.
 */
public class ActionType {

    protected String descriptor;
    protected List<ResourceKnowledge> compatibleResources = new LinkedList<ResourceKnowledge>();

    public ActionType(String descriptor) {
        this.descriptor = descriptor;
    }

    public ActionType(String descriptor, ResourceKnowledge resource) {
        this(descriptor);
        addCompatibleResource(resource);
    }

    public void addCompatibleResource(ResourceKnowledge resource) {
        // contains uses equals, so the list never holds the same resource twice.
        if (!compatibleResources.contains(resource)) compatibleResources.add(resource);
    }

    /**
     * Returns the live list, so callers can change it directly.
     */
    public List<ResourceKnowledge> getCompatibleResourcesList() {
        return compatibleResources;
    }
}
