/*
 * Ties the asymmetric sigma membership to AgentKnowledge objects; its parent sets a triangle that
 * peaks at the mean and spans one sigma, clamped to min and max.
 */
package across.util.skn.util.membership.iterative.agent;

import across.util.skn.AgentKnowledge;
import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.iterative.AsymetricSigmaMembership;

public class AgentAsymetricSigmaMembership extends AsymetricSigmaMembership<AgentKnowledge>
{

    public AgentAsymetricSigmaMembership(AgentKnowledge object, FuzzySet fsSet)
    {
        super(object, fsSet);
    }

}
