package across.util.skn.util;

import across.util.skn.AgentKnowledge;

import lormero.container.transport.Address;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class containing methods for array of AgentKnowledge
 */
public class AgentListTools {

  /**
   * Method picks a random agent from the provided list of agents
   * @param agentList - list of agents, from which one will be chosen randomly
   * @return Agent chosen from the provided list
   */
  public static AgentKnowledge pickRandomAgent(List<AgentKnowledge> agentList) {
    // Returns null for a null or empty list. Math.random() stays below 1, so the index runs from 0
    // to size-1; with 3 agents, 0.99 * 3 floors to index 2.
    if (null != agentList && agentList.size() > 0) {
      long rand = (long) Math.floor(Math.random() * (agentList.size()));
      return agentList.get((int) rand);
    }
    return null;
  }

  /**
   * Picks one agent from the set, so the value of interest is the highest one
   * @param agentList set of agents to choose from
   * @return agent with highest value of interest (in case of several agents with the same interest, WHICH one from them is chosen is non-deterministic - it depends on the collection iterator returned by agentList.iterator())
   */
  public static AgentKnowledge pickMostRelevantAgent(Collection<AgentKnowledge> agentList) {
    AgentKnowledge res = null;
    if (null != agentList && agentList.size() > 0) {
      Iterator<AgentKnowledge> iterator = agentList.iterator();
      res = iterator.next();
      while (iterator.hasNext()) {
        AgentKnowledge cak = iterator.next();
        // The strict comparison keeps the earliest of equally interesting agents in iteration
        // order. Null or empty input gives null.
        if (res.getInterest() < cak.getInterest()) res = cak;
      }
    }

    return res;
  }

  /**
   * @param agentList list of considered agents
   * @param agentToAvoid agent address to exclude
   * @return all agents in the list given by the first parameter which have a known container, are accessible and do not have address given by the second parameter
   */
  public static Collection<AgentKnowledge> getAccessibleAgents(Collection<AgentKnowledge> agentList, Address agentToAvoid){
    // A new list is always returned, empty for null input. Elements must be non-null because their
    // fields are read.
    List<AgentKnowledge> res = new LinkedList<AgentKnowledge>();
    if(null != agentList) {
      for(Iterator<AgentKnowledge> oit= agentList.iterator(); oit.hasNext();){
        AgentKnowledge agent = oit.next();
        // Addresses are compared by reference, so only the very same Address instance as
        // agentToAvoid is skipped.
        if (agent.container != null && agent.isAccessible() && agentToAvoid != agent.address) res.add(agent);
      }
    }
    return res;
  }

  /**
   * Returns addresses from AgentKnowledge among agentList that are accessible and not to be avoided
   * @param agentList List of AgentKnowledge objects
   * @param agentToAvoid Address to avoid
   */
  public static Collection<Address> getAccessibleAgentsAddress(Collection<AgentKnowledge> agentList, Address agentToAvoid){
    List<Address> res = new LinkedList<Address>();
    if(null != agentList) {
      for(Iterator<AgentKnowledge> oit= agentList.iterator(); oit.hasNext();){
        AgentKnowledge agent = oit.next();
        // Holds the same filter as getAccessibleAgents but collects addresses instead of the
        // knowledge objects.
        if (agent.container != null && agent.isAccessible() && agentToAvoid != agent.address) res.add(agent.address);
      }
    }
    return res;
  }

  public static Collection<Address> addressExcludeAgentFromTheList(Collection<AgentKnowledge> agentList, Address agentToAvoid){
    List<Address> res = new LinkedList<Address>();
    if(null != agentList) {
      for(Iterator<AgentKnowledge> oit= agentList.iterator(); oit.hasNext();){
        AgentKnowledge agent = oit.next();
        // Unlike getAccessibleAgentsAddress, container and accessibility are not checked here;
        // only the address filter applies.
        if (agentToAvoid != agent.address) res.add(agent.address);
      }
    }
    return res;
  }

  public static Collection<AgentKnowledge> excludeAgentFromTheList(Collection<AgentKnowledge> agentList, Address agentToAvoid){
    List<AgentKnowledge> res = new LinkedList<AgentKnowledge>();
    if(null != agentList) {
      for(Iterator<AgentKnowledge> oit= agentList.iterator(); oit.hasNext();){
        AgentKnowledge agent = oit.next();
        if (agentToAvoid != agent.address) res.add(agent);
      }
    }
    return res;
  }
}
