package across.util.skn.plan;

import across.util.skn.AgentKnowledge;
import across.util.skn.util.membership.SimpleFuzzyMembership;

/**
 * An agent's commitment to a part of a plan.
 */
public abstract class Commitment {

    protected AgentKnowledge owner;

    public Commitment(AgentKnowledge owner) {
        this.owner = owner;
    }

    /**
     * How far the commitment is completed, or null when unknown.
     */
    public abstract SimpleFuzzyMembership getCompleted();
}
