/*
 * Keeps a container's agents by name in a concurrent map: the container adds each agent as it
 * starts it and removes it once it has ended.
 */
package lormero.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import lormero.container.agent.Agent;

/** The agents of one container, by name. */
public class AgentManager {

    private final ConcurrentHashMap<String, Agent> agents = new ConcurrentHashMap<String, Agent>();

    void add(String name, Agent agent) {
        agents.put(name, agent);
    }

    void remove(Agent agent) {
        // Drops the entry only while it still maps to this agent, so a newer agent under the same
        // name stays listed.
        agents.remove(agent.getName(), agent);
    }

    /** @return the agent, or null */
    public Agent getAgentInstance(String agentName) {
        return agents.get(agentName);
    }

    public Collection<Agent> getAgents() {
        return new ArrayList<Agent>(agents.values());
    }
}
