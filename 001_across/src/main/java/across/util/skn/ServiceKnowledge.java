package across.util.skn;

import across.util.skn.util.AgentListTools;
import across.util.skn.util.AgentSet;

import lormero.container.transport.Address;

import java.util.Collection;

/**
 * A named service and the set of agents that provide it.
 */
public class ServiceKnowledge extends AgentSet {

    public String serviceName;

    public ServiceKnowledge(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Accessible providers other than the agent at toAvoid (null: none avoided).
     */
    public Collection<AgentKnowledge> getAllAccessibleAgents(Address toAvoid) {
        return AgentListTools.getAccessibleAgents(getAllMembers(), toAvoid);
    }

    /**
     * Addresses of the accessible providers other than the agent at toAvoid (null: none avoided).
     */
    public Collection<Address> getAccessibleProviders(Address toAvoid) {
        return AgentListTools.getAccessibleAgentsAddress(getAllMembers(), toAvoid);
    }
}
