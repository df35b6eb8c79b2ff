package across.util.skn;

import lormero.container.transport.Address;

import java.util.LinkedList;
import java.util.List;

/**
 * Knowledge of an agent container: its address, the agents known to live in it and whether it
 * is visible (up); a known container counts as visible until a visibility update says otherwise.
 */
public class ContainerKnowledge extends SocialSubject {

    public Address address;
    public List<AgentKnowledge> agents = new LinkedList<AgentKnowledge>();
    protected boolean accessible = true;

    public ContainerKnowledge(Address address) {
        this.address = address;
    }

    public void addAgent(AgentKnowledge agent) {
        if (!agents.contains(agent)) agents.add(agent);
    }

    public void removeAgent(AgentKnowledge agent) {
        agents.remove(agent);
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    @Override
    public boolean isAccessible() {
        return accessible;
    }
}
