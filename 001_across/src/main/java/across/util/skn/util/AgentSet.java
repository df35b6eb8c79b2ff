package across.util.skn.util;

import across.util.skn.AgentKnowledge;

import lormero.container.transport.Address;

import java.util.Collection;

/**
 * A fuzzy set of agents.
 */
public class AgentSet extends FuzzySet<AgentKnowledge> {

    /**
     * Addresses of all members except the agent at toExclude.
     */
    public Collection<Address> getAllAgentsAddress(Address toExclude) {
        return AgentListTools.addressExcludeAgentFromTheList(getAllMembers(), toExclude);
    }
}
