/*
 * Sigma min-max membership over AgentKnowledge: five points run from min, through mean minus and
 * plus sigma at height 1/(n+1), to max.
 */
package across.util.skn.util.membership.iterative.agent;

import across.util.skn.AgentKnowledge;
import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.iterative.SigmaMinMaxMembership;

public class AgentSigmaMinMaxMembership extends SigmaMinMaxMembership<AgentKnowledge>
{

    public AgentSigmaMinMaxMembership(AgentKnowledge object, FuzzySet fsSet)
    {
        super(object, fsSet);
    }

}
