/*
 * Sigma membership over AgentKnowledge; its parent builds a triangle peaking at the mean and
 * raises an end point wherever one sigma leaves [0, 1].
 */
package across.util.skn.util.membership.iterative.agent;

import across.util.skn.AgentKnowledge;
import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.iterative.SigmaMembership;

public class AgentSigmaMembership extends SigmaMembership<AgentKnowledge>
{

    public AgentSigmaMembership(AgentKnowledge object, FuzzySet fsSet)
    {
        super(object, fsSet);
    }

}
