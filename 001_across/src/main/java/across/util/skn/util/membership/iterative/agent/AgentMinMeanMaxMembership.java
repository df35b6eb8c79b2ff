/*
 * Binds the min-mean-max membership function to AgentKnowledge as the described object, and passes
 * the object and fuzzy set unchanged to the generic parent.
 */
package across.util.skn.util.membership.iterative.agent;

import across.util.skn.AgentKnowledge;
import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.iterative.MinMeanMaxMembership;

public class AgentMinMeanMaxMembership extends MinMeanMaxMembership<AgentKnowledge>
{

    public AgentMinMeanMaxMembership(AgentKnowledge object, FuzzySet fsSet)
    {
        super(object, fsSet);
    }

}
