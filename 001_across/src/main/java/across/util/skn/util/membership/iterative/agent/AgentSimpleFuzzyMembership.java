/*
 * Ties the simple fuzzy membership to AgentKnowledge, handing the object and fuzzy set straight to
 * the generic parent constructor.
 */
package across.util.skn.util.membership.iterative.agent;

import across.util.skn.AgentKnowledge;
import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.SimpleFuzzyMembership;

public class AgentSimpleFuzzyMembership extends SimpleFuzzyMembership<AgentKnowledge>
{

    public AgentSimpleFuzzyMembership(AgentKnowledge object, FuzzySet fsSet)
    {
        super(object, fsSet);
    }

}
