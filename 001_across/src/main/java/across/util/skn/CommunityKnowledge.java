/*
 * Keeps the owner agent's view of its community in maps keyed by agent name, container address,
 * service name, alliance name and request id, and feeds directory, visibility and plan events into
 * them. Each updateOrCreate method looks the key up, creates and stores a new knowledge object on
 * a miss, adds the given agent as a crisp member unless it already is one, and then notifies the
 * matching data model so a view can refresh. Resource updates go on to the plan base, which is
 * built with this object. Coalitions stored by appendCoalition are later used to remove the
 * members of any unfinished coalition from a list of participants.
 */
package across.util.skn;

import across.data.Resource;
import across.util.skn.listeners.TrustReputationListener;
import across.util.skn.plan.ResourceKnowledge;
import across.util.skn.plan.across.PlanBase;
import across.util.skn.util.AgentSet;
import across.util.skn.util.membership.CrispMembership;
import across.util.skn.util.membership.iterative.IterativeTwoCategories;
import across.util.skn.util.membership.iterative.agent.AgentSigmaMembership;

import lormero.container.agent.Agent;
import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.container.transport.Address;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The owner agent's knowledge of its community: agents, containers, services, alliances,
 * coalitions, resources and trust.
 */
public class CommunityKnowledge {

    /**
     * A view of part of the knowledge, told of changed and removed objects.
     */
    public interface DataModel {
        /**
         * Called with the knowledge object that changed, such as a ServiceKnowledge after a
         * provider was added or an AllianceKnowledge after a member was added.
         */
        void update(Object o);

        void remove(Object o);
    }

    /**
     * A view that shows nothing, the default of every data model.
     */
    public static final DataModel NO_VIEW = new DataModel() {
        public void update(Object o) {
        }

        public void remove(Object o) {
        }
    };

    /**
     * Replace these with a real view to receive changes; while they are NO_VIEW, the update calls
     * in updateOrCreateService and updateOrCreateAlliance do nothing.
     */
    public DataModel serviceProvidersDataModel = NO_VIEW;
    public DataModel alliDataModel = NO_VIEW;
    public DataModel myAllianceDataModel = NO_VIEW;

    /**
     * trust memberships of the agents, as the owner sees them
     */
    public AgentSet trustedAgents = new AgentSet();
    /**
     * aggregate reputation memberships of the agents
     */
    public AgentSet aggregateReputationAgents = new AgentSet();
    /**
     * gauge of trust, calibrated by the events about the owner
     */
    public IterativeTwoCategories trustCategories = new IterativeTwoCategories();
    public List<TrustReputationListener> trustReputationListeners = new LinkedList<TrustReputationListener>();
    public Map<String, AllianceKnowledge> alliances = new HashMap<String, AllianceKnowledge>();

    protected Map<String, AgentKnowledge> agents = new HashMap<String, AgentKnowledge>();
    protected Map<Address, ContainerKnowledge> containers = new HashMap<Address, ContainerKnowledge>();
    /**
     * A LinkedHashMap keeps services in the order they were first seen, so getServices iterates in
     * that order.
     */
    protected Map<String, ServiceKnowledge> services = new LinkedHashMap<String, ServiceKnowledge>();
    protected Map<String, AcrossCoalitionKnowledge> coalitions = new HashMap<String, AcrossCoalitionKnowledge>();
    /**
     * A class object rather than an instance, given out by getTrustMembership.
     */
    protected Class<?> trustMembership = AgentSigmaMembership.class;
    /**
     * This is created during field initialisation with this, so it runs before the constructor has
     * set ownerAgent and ownerAgentKnowledge.
     */
    protected PlanBase planBase = new PlanBase(this);
    protected Agent ownerAgent;
    protected AgentKnowledge ownerAgentKnowledge;

    public CommunityKnowledge(Agent ownerAgent) {
        this.ownerAgent = ownerAgent;
        // The owner is stored in agents under its own name, so getAgent returns it like any other
        // agent, and removeAgentsFromSameCoalition also drops its address if it is a member of an
        // unfinished coalition.
        ownerAgentKnowledge = new AgentKnowledge(ownerAgent.getAddress(), this);
        agents.put(ownerAgentKnowledge.getName(), ownerAgentKnowledge);
    }

    public Agent getOwnerAgent() {
        return ownerAgent;
    }

    public AgentKnowledge getOwnerAgentKnowledge() {
        return ownerAgentKnowledge;
    }

    public AgentKnowledge getAgent(String name) {
        return agents.get(name);
    }

    public Class<?> getTrustMembership() {
        return trustMembership;
    }

    public PlanBase getPlanBase() {
        return planBase;
    }

    /**
     * A registered agent becomes known, or its known knowledge is updated.
     */
    public void agentRegistered(DirectoryRecord dr) {
        // Agents are keyed by their address name. A repeated registration under the same name
        // updates the existing object instead of replacing it, so references held elsewhere stay
        // valid.
        AgentKnowledge ak = agents.get(dr.address.getName());
        if (ak == null) {
            agents.put(dr.address.getName(), new AgentKnowledge(dr, this));
        } else {
            ak.directoryRegistration(dr);
        }
    }

    public void agentDeRegistered(DirectoryRecord dr) {
        // Unknown agents are ignored. Known agents stay in the map and only have the
        // deregistration recorded.
        AgentKnowledge ak = agents.get(dr.address.getName());
        if (ak != null) ak.directoryDeRegistration(dr);
    }

    /**
     * Containers in the list become accessible, all others inaccessible.
     */
    public void updateContainerVisibility(List<Address> visibleContainers) {
        // Only containers that are already known are changed; an address in the list without
        // knowledge creates nothing. Matching relies on Address equality through List.contains.
        for (ContainerKnowledge ck : containers.values()) {
            ck.setAccessible(visibleContainers.contains(ck.address));
        }
    }

    public ContainerKnowledge updateOrCreateContainer(Address containerAddress, AgentKnowledge agent) {
        // Get-or-create. The agent is added even when the container already existed, and addAgent
        // ignores duplicates.
        ContainerKnowledge ck = containers.get(containerAddress);
        if (ck == null) {
            ck = new ContainerKnowledge(containerAddress);
            containers.put(containerAddress, ck);
        }
        ck.addAgent(agent);
        return ck;
    }

    public ServiceKnowledge updateOrCreateService(String serviceName, AgentKnowledge provider) {
        ServiceKnowledge sk = services.get(serviceName);
        if (sk == null) {
            sk = new ServiceKnowledge(serviceName);
            services.put(serviceName, sk);
        }
        // The containsMember check stops a provider that registers again from getting a second
        // membership. Only the constructor call records the membership; its result is not kept.
        if (!sk.containsMember(provider)) new CrispMembership<AgentKnowledge>(provider, sk);
        // The view is notified on every call, even when nothing changed.
        serviceProvidersDataModel.update(sk);
        return sk;
    }

    public AllianceKnowledge updateOrCreateAlliance(String allianceName, AgentKnowledge member) {
        AllianceKnowledge ak = alliances.get(allianceName);
        if (ak == null) {
            ak = new AllianceKnowledge(allianceName);
            alliances.put(allianceName, ak);
        }
        // Same pattern as for services: the member is added at most once, and the view is always
        // notified.
        if (!ak.containsMember(member)) new CrispMembership<AgentKnowledge>(member, ak);
        alliDataModel.update(ak);
        return ak;
    }

    public ResourceKnowledge updateOrCreateResource(AgentKnowledge ak, Resource res, boolean available) {
        return planBase.updateOrCreateResource(ak, res, available);
    }

    public AllianceKnowledge getAlliance(String allianceName) {
        // A null name returns null without looking in the map.
        return allianceName == null ? null : alliances.get(allianceName);
    }

    public ServiceKnowledge getService(String serviceName) {
        return services.get(serviceName);
    }

    public Map<String, ServiceKnowledge> getServices() {
        return services;
    }

    public AcrossCoalitionKnowledge getCoalition(String requestId) {
        // A null id returns null without looking in the map.
        return requestId == null ? null : coalitions.get(requestId);
    }

    public void appendCoalition(String requestId, AcrossCoalitionKnowledge coalition) {
        // A later coalition with the same request id replaces the earlier one.
        coalitions.put(requestId, coalition);
    }

    /**
     * The given addresses without those of agents in an unfinished coalition of the owner.
     */
    public Collection<Address> removeAgentsFromSameCoalition(Collection<Address> participants) {
        // This is a copy, so the caller's collection stays unchanged. Each remove drops only one
        // occurrence, so an address listed twice in participants is fully removed only if it
        // belongs to two unfinished coalitions.
        List<Address> res = new LinkedList<Address>(participants);
        for (AcrossCoalitionKnowledge coalition : coalitions.values()) {
            // Terminated coalitions no longer exclude their members.
            if (!coalition.isTerminated()) {
                for (AgentKnowledge member : coalition.getAllMembers()) {
                    res.remove(member.address);
                }
            }
        }
        return res;
    }
}
