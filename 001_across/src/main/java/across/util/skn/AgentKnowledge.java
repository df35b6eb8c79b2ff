package across.util.skn;

import across.data.Param;
import across.data.PublicParams;
import across.data.Resource;
import across.data.SemiPrivateParams;
import across.data.trust.AgentTrustfulness;
import across.simulation.constants.AcrossDataConstants;
import across.util.skn.plan.ResourceKnowledge;
import across.util.skn.util.AgentSet;
import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.CrispMembership;
import across.util.skn.util.membership.IterativeFuzzyMembership;
import across.util.skn.util.membership.Membership;
import across.util.skn.util.membership.iterative.IterativeTwoCategories;
import across.util.skn.util.membership.iterative.SigmaMembership;

import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.container.transport.Address;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A class representing knowledge 
 * of one ACROSS agent. Contains both
 * knowledge of agent's properties
 * and trustworthiness.
 *
 */
public class AgentKnowledge extends SocialSubject {

    public static enum TrustDecision {

        /**
         * agent is trusted
         */
        TRUSTED,
        /**
         * agent is distrusted
         */
        DISTRUSTED,
        /**
         * there was not enough trust data about agent
         */
        NOT_ENOUGH_DATA,
        /**
         * no meater (threshold of trust/distrust) has been established
         */
        NO_GAUGE_DATA
    }
    /**
     * agent's address
     */
    public Address address;
    /**
     * agent's public parameters
     */
    public PublicParams publicParams;
    /**
     * agent's semi-private parameters
     */
    public SemiPrivateParams semiPrivateParams;
    /**
     * agent's private parameters
     */
    public PublicParams privateParams;
    /**
     * agent's container
     */
    public ContainerKnowledge container;
    /**
     * agent's alliance of {@code null} if no alliance
     * or not allied
     */
    public AllianceKnowledge alliance;
    /**
     * services offered by this agent
     */
    public List<ServiceKnowledge> servicesProvided = new LinkedList<ServiceKnowledge>();
    /**
     * resources offered by this agent
     */
    public List<ResourceKnowledge> resources = new LinkedList<ResourceKnowledge>();
    /**
     * community knowledge base
     */
    private final CommunityKnowledge caller;
    /**
     * agent's trustworthiness
     */
    protected IterativeFuzzyMembership<AgentKnowledge> trust;
    /**
     * agent's aggregate reputation; contructed based on data from {@link CommunityKnowledge#aggregateReputationAgents}
     */
    protected IterativeFuzzyMembership<AgentKnowledge> aggregateReputation;
    /**
     * trustworthiness memberships of sources of reputation
     */
    protected AgentSet reputationSources = new AgentSet();
    /**
     * trustworthiness memberships of agents, as seen by the sources of reputation 
     */
    protected AgentSet reputation = new AgentSet();
    /**
     * trust (or rather reputation) categories
     * for evaluation of trustworthiness from reputation information
     * of other agents
     */
    protected IterativeTwoCategories reputationCategories =  new IterativeTwoCategories();
    
    /**
     * Constructor, sets initial values for {@link #publicParams}.
     *
     * @param agentAddress agent's address
     * @param pp agent's public parameters
     * @param caller agent knowledge base (required to get some information,
     * like which agents are currently admitted to coalition)
     */
    public AgentKnowledge(Address agentAddress, PublicParams pp, CommunityKnowledge caller) {
        // The caller is stored first because publicInfoUpdated and initTrust both read from it.
        this.caller = caller;
        this.address = agentAddress;
        // Sets the container, the alliance and both publicIdentity and publicParams from pp.
        publicInfoUpdated(agentAddress, pp, null);
        // Trust is built last; the membership constructors get this object and the caller's
        // trusted-agent sets.
        initTrust();
    }

    /**
     * constructor that also enables setting an existing container name - note: this may be dangerous, because
     * container address inferred from address is not consistent with container name. Make sure to fix inconsistencies!
     * @param agentAddress
     * @param pp
     * @param containerName 
     * @param caller  
     * 
     */
    public AgentKnowledge(Address agentAddress, PublicParams pp, String containerName, CommunityKnowledge caller) {
    	// The caller is stored first because publicInfoUpdated and initTrust both read from it.
    	this.caller = caller;
        this.address = agentAddress;
        publicInfoUpdated(agentAddress, pp, containerName);
        initTrust();
    }
    
    /**
     * Create agent object from directory record.
     * Creates also objects that represent services, and service providers 
     * (we need to reference _somehow_ to the services, and to be composed through {@link AgentKnowledge#servicesProvided})
     *
     * @param dr
     * @param caller
     */
    public AgentKnowledge(DirectoryRecord dr, CommunityKnowledge caller) {
        this.caller = caller;
        this.address = dr.address;
        // The container address is derived from the agent address, and the container records this
        // agent as it is fetched or created.
        container = caller.updateOrCreateContainer(address.deriveContainerAddress(), this);   // sets the value, so we're sure it's not null, and the element is in the container
        for (int i = 0; i < dr.getServices().length; i++) {
        	servicesProvided.add(caller.updateOrCreateService(dr.getServices()[i], this));
        }
        initTrust();
    }

    /**
     * Incomplete knowledge of known agent (something happened, and agent became known, but there is no time to deliver
     * us a search of public parameters etc.)
     * @param sender
     * @param caller 
     */
    public AgentKnowledge(Address sender, CommunityKnowledge caller) {
        // Container, alliance, publicParams and services stay unset until publicInfoUpdated or
        // directoryRegistration fills them, so isAccessible returns false until then.
        this.caller = caller;
        this.address = sender;
        initTrust();
    }

    /**
     * Called with info on registered agent, as obtained from the directory
     * @param dr 
     */
    public void directoryRegistration(DirectoryRecord dr) {
        //** process container
        if (this.container != null) {
            // Containers are compared by address. A mismatch means the agent now lives elsewhere,
            // so the old container drops it before the new one registers it; otherwise both would
            // list the agent.
            if (!this.container.address.equals(dr.address.deriveContainerAddress())) {
                // We have a container that 'claims' to be the agent's container, but does not match the agent's record anymore.
                // Therefore this is a hidden move to a different container, and we must fix holding objects
            	this.container.removeAgent(this);  // tell the old container that it no longer has this agent
            	this.address = dr.address;  // the record holds the agent's current address
            	this.container = caller.updateOrCreateContainer(address.deriveContainerAddress(), this); // create/get reference to the new container and populate objects in it.
            }
        } else {
            // we don't have container field set.
            this.container = caller.updateOrCreateContainer(address.deriveContainerAddress(), this);
        }
        //** process services
        for (int i = 0; i < dr.getServices().length; i++) {
            // Service names match case-insensitively, and only unmatched names are added, so a
            // repeated registration does not duplicate entries.
            String sname = dr.getServices()[i];
            boolean match = false;
            Iterator<ServiceKnowledge> sit = servicesProvided.iterator();
            while (sit.hasNext()) {
                ServiceKnowledge sk = sit.next();
                if (sname.equalsIgnoreCase(sk.serviceName)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                // was not listed as provider of service, now we have to add this to servicesProvided
                servicesProvided.add(caller.updateOrCreateService(dr.getServices()[i], this));
            }
        }
    }

    /**
     * agent has de-registered; removes the de-registered services
     * and fixes the container if it no longer matches the agent's address
     */
    public void directoryDeRegistration(DirectoryRecord dr) {
        //** process services
        for (int i = 0; i < dr.getServices().length; i++) {
            // Only the first case-insensitive match per name is removed; names the agent does not
            // provide are ignored.
            String sname = dr.getServices()[i];
            Iterator<ServiceKnowledge> sit = servicesProvided.iterator();
            while (sit.hasNext()) {
                ServiceKnowledge sk = sit.next();
                if (sname.equalsIgnoreCase(sk.serviceName)) {
                    // The data model is refreshed after removeMember, so the view shows the
                    // service without this provider.
                    sk.removeMember(this);                  
                    caller.serviceProvidersDataModel.update(sk);
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    sit.remove();
                    break;
                }
            }
        }
        // A null container is left null here; only a mismatching one is replaced.
        if (container != null && !container.address.equals(address.deriveContainerAddress())) {
        	container.removeAgent(this);  // tell the old container that it no longer has this agent
        	container = caller.updateOrCreateContainer(address.deriveContainerAddress(), this);
        }
    }

	/**
     * Adds a service to the list of services offered by a particular agent.
     */
    public void addServiceProvided(String serviceDescriptor) {
        // Unlike directoryRegistration, this does not check for an existing entry of the same
        // name.
        servicesProvided.add(caller.updateOrCreateService(serviceDescriptor, this));
    }

    /**
     * Updates agent's public parameters; called upon
     * reply to an information query sent with PublicParams query
     * TODO: is the name field in Address relevant? Should we invalidate such info?
     *       (because it is used in other modules in some cases instead of the address field?) 
     * @param publicParams public parameters obtained from
     * the transporter
     */
    public void publicInfoUpdated(Address address, PublicParams publicParams, String containerName) {
        //** update conservatively servicesProvided (update objects there) 
        Iterator<ServiceKnowledge> iter = servicesProvided.iterator();
        // This loop only refreshes views; the list itself is not changed.
        while (iter.hasNext()) {
        	ServiceKnowledge item = iter.next();
            caller.serviceProvidersDataModel.update(item);  // just to be sure that visualizations are updated
        }
        //** update container, if the public info provides us with a new one 
        Address cad = address.deriveContainerAddress();
        // Here address is the parameter, which shadows the field; the field is not reassigned.
        // Both branches fetch the container again, but the agent is removed from the old container
        // only when the address changed.
        if (this.container != null && !this.container.address.equals(cad)) {
            this.container.removeAgent(this);  // tell the old container that it no longer has this agent
            this.container = caller.updateOrCreateContainer(cad, this);
        } else {
        	this.container = caller.updateOrCreateContainer(cad, this);
        }
        //** update alliance, if the public info provides us one (may be also OLD ALLIANCE SHOULD WE CHANGE, or NULL WHEN NOT IN ANY)
        String currentAlliance = null;
        
        // The first parameter named TRANSPORTER_PARAM_ALLIANCE_NAME (case-insensitive) wins. If it
        // is absent, the name stays null; publicParams must not be null.
        Iterator<Param> paramIterator = publicParams.getParam().iterator();
        while (paramIterator.hasNext())
        {
            Param param = paramIterator.next();
            if (param.getName().equalsIgnoreCase(AcrossDataConstants.TRANSPORTER_PARAM_ALLIANCE_NAME)) {
            	currentAlliance = param.getValue();
            	break;
            }
        }
        // A null name takes the agent out of its current alliance.
        enterAlliance(currentAlliance);
        //** store the public params themselves
        publicIdentity = publicParams;
        this.publicParams = publicParams;
    }

    /**
     * Initialize trust and social reputation for this agent.
     * Initiate trust aims at mapping trusted agents from {@link CommunityKnowledge#trustedAgents} to our representation.
     * Social reputation aims at constructing image "about oneself", based on {@link CommunityKnowledge#aggregateReputationAgents}
     * 
     * We always initiate the trust values.
     */
    public void initTrust() {
    	// Note that we assume trust to be already in the format of membership of agents.
        try {
        	// getConstructor finds only public constructors. The configured class needs a public
        	// (AgentKnowledge, FuzzySet) constructor. Any exception, including a missing
        	// constructor or one thrown inside it, falls back to SigmaMembership.
        	Constructor con = caller.getTrustMembership().getConstructor(AgentKnowledge.class, FuzzySet.class);
        	trust = (IterativeFuzzyMembership<AgentKnowledge>)con.newInstance(this, caller.trustedAgents);
        } catch (Exception e) {
            // the default trust
        	trust = new SigmaMembership<AgentKnowledge>(this, caller.trustedAgents);
        }
        // trust formation for aggregate agent reputation
        aggregateReputation = initTrust(this, caller.aggregateReputationAgents);
    }
    
    /**
     * Initialize trust based on the trust input.
     * 
     * @param trustedAgent trusted agent
     * @param trustSet trust information
     * @return
     */
    public IterativeFuzzyMembership<AgentKnowledge> initTrust(AgentKnowledge trustedAgent, AgentSet trustSet) {
        try {
        	Constructor con = caller.getTrustMembership().getConstructor(AgentKnowledge.class, FuzzySet.class);
        	// Nothing here adds the result to trustSet, yet callers look it up in that set
        	// afterwards; the membership constructor is relied on to enter itself.
        	return (IterativeFuzzyMembership<AgentKnowledge>)con.newInstance(trustedAgent, trustSet);
        } catch (Exception e) {
            // the default trust
        	return new SigmaMembership<AgentKnowledge>(trustedAgent, trustSet);
        }
    }

    /**
     * Updates agent's self-revealed semi-private information
     *
     * @param sp parameters updated
     */
    public void updateSemiPrivateParams(SemiPrivateParams sp) {
        // Stored before the refreshes below so the data models read the new values.
        this.semiPrivateParams = sp;
        // update our alliance
        if (alliance!=null) {
            // Alliance views are refreshed only while the agent belongs to an alliance.
            caller.alliDataModel.update(alliance);
            caller.myAllianceDataModel.update(alliance);
        }
        // now update all objects of services agent provides
        Iterator<ServiceKnowledge> iter = servicesProvided.iterator();
        while (iter.hasNext()) {
        	ServiceKnowledge item = iter.next();
            caller.serviceProvidersDataModel.update(item);  // just to be sure that visualizations are updated
        }
        // finaly, update/add resources
        if (!this.isOwner()) {
            // Works on a copy, so matched entries can be removed without touching sp. Whatever is
            // left afterwards is a resource not yet known.
            Collection<Resource> ress = new LinkedList<Resource>(sp.getResource());
            for (ResourceKnowledge rk : this.getResources()) {
                boolean upd = false;
                Iterator<Resource> resIter = ress.iterator();
                while(resIter.hasNext()) {
                    Resource res = resIter.next();
                    // Resource IDs match case-insensitively; each published resource is consumed
                    // by at most one known resource.
                    if(rk.getResourceID().equalsIgnoreCase(res.getResid())) {
                        rk.updateResource(res, true);
                        upd = true;
                        resIter.remove();
                        break;
                    }
                }
                // Known resources that are no longer published stay in the list but are marked
                // unavailable.
                if (!upd) {
                    // resource is no longer published by the agent
                    rk.setAvailable(false);
                    // perhaps should be removed from resources list
                }
            }
            // The remaining resources are new to this agent's knowledge and are created through
            // the caller.
            Iterator<Resource> resIter = ress.iterator();
            while(resIter.hasNext()) {
                Resource res = resIter.next();
                caller.updateOrCreateResource(this, res, res.getCapacity()>0);
            }    
        }
    }

    /**
     * Convenience method that does handles some special cases
     * in maintaining alliances (and updating some objects)
     */
    public void enterAlliance(String newAlliance) {
        // A name equal to the current alliance (ignoring case) changes nothing.
        if (newAlliance!=null) {
        	if (alliance!=null) {
        		if (!newAlliance.equalsIgnoreCase(alliance.name)) {
        			// get out of current alliance
                    alliance.removeMember(this);
                    caller.alliDataModel.remove(this);
                    caller.myAllianceDataModel.remove(this);
                    // The count is taken after removal, so the alliance is dropped from
                    // caller.alliances and the views when this agent was its last member.
                    if (alliance.getAllMembersCount()==0) {
                    	caller.alliances.remove(alliance.name);
                        caller.alliDataModel.remove(alliance);
                        caller.myAllianceDataModel.remove(alliance);
                    }
                    // get into the new alliance
                    alliance = caller.updateOrCreateAlliance(newAlliance, this);
                    // TODO: Do we update new alliance? For now, no
                }   
        	} else {
        		alliance = caller.updateOrCreateAlliance(newAlliance, this);
        		// TODO: Do we update new alliance? For now, no (do we need to update any data model here?)
        	}
        } else {
        	// With a null name the agent leaves its alliance and forgets it.
        	if (alliance!=null) {
        		// get out of current alliance
                alliance.removeMember(this);
                caller.alliDataModel.remove(this);
                caller.myAllianceDataModel.remove(this);
                if (alliance.getAllMembersCount()==0) {
                	caller.alliances.remove(alliance.name);
                    caller.alliDataModel.remove(alliance);
                    caller.myAllianceDataModel.remove(alliance);
                }
                alliance = null;
        	}
        }
    }
    
    /** 
     * Method isAccessible() retrieves knowledge as to whether this agent is accessible in its container.
     * This being an agent, presence of esp. local presence of container decides on that.
     * @return true when there is a container and it is local and up; false otherwise
     */
    @Override
    public boolean isAccessible() {
    	// Without a known container the agent counts as inaccessible.
    	if (container!=null)
    		return container.isAccessible();
    	else
    		return false;
    }
    

    
    /**
     * Updates trust with new trust sample
     * This member is updated with expected 'event' value
     * Trust is also updated with expected 'event' value
     */
    public void updateTrustWithNewEvent(double eventTrust) {
    	// Only the upper bound is enforced; negative samples pass through unchanged.
    	eventTrust = Math.min(1.0, eventTrust);  // here we assume eventTrust is at most 1.0
        trust.newSample(eventTrust);
        // update trust categories - only for own agent
        if (this.isOwner()) {
            // Only events about the owner agent itself calibrate the shared trust categories that
            // isTrusted uses as its gauge.
            caller.trustCategories.newSample(eventTrust);
        }
        List<String> data = new LinkedList<String>();
        data.add(caller.getOwnerAgentKnowledge().address.getName());
        data.add(address.getName());
        data.add(Double.toString(trust.getMembershipFunctionCenter()));
        data.add(Double.toString(trust.getMembershipFunctionUncertainity()));
        data.add(this.isTrusted() == TrustDecision.TRUSTED ? "Y" : "N");
    }
    
    /**
     * Updates agent's trust (how much I trust
     * an agent), when owner receives a trust
     * observation from another agent.
     *
     * @param evaluatedAgent agent which is described by
     * the observation
     * @param observedEventTrust observed trust
     * to new trust events; updates event trust for the
     * updated agent
     *
     */
    public void reputationObservationReceivedFromAgent(AgentKnowledge evaluatedAgent, double observedEventTrust) {
    	// The reputation set holds this agent's opinions about others. The first opinion about an
    	// agent creates its membership and registers this agent as a source on the evaluated
    	// agent, which is what hasGoodReputation later walks.
    	IterativeFuzzyMembership<AgentKnowledge> mem = (IterativeFuzzyMembership<AgentKnowledge>)reputation.getMembership(evaluatedAgent);
        if (mem == null) {
            mem = initTrust(evaluatedAgent, reputation);
            evaluatedAgent.registerReputationOpinion(this);
        }
        mem.newSample(observedEventTrust);
        // Opinions about itself also feed reputationCategories, the gauge used by trusts().
        if (evaluatedAgent.equals(this))
            reputationCategories.newSample(observedEventTrust);
    }

    /**
     * Receives a reputation value for an agent, from an agent.
     * The structure may contain more values for different agents.
     */
    public void reputationReceivedFromAgent(AgentTrustfulness agt) {
        // Agents are looked up by name; values for unknown agents are logged and dropped.
        AgentKnowledge evaluatedAgent = caller.getAgent(agt.getAgentName());
        if (evaluatedAgent != null) {
            IterativeFuzzyMembership<AgentKnowledge> mem = (IterativeFuzzyMembership<AgentKnowledge>) reputation.getMembership(evaluatedAgent);
            if (mem == null) {
                mem = initTrust(evaluatedAgent, reputation);
                evaluatedAgent.registerReputationOpinion(this);
            }
            // setData loads the received values directly instead of adding one sample.
            mem.setData(agt);
            if (evaluatedAgent.equals(this))
                reputationCategories.setData(agt);
        } else {
            // TODO: unknown agent? Update lists? bring in the new agent?
            caller.getOwnerAgent().getLogger().severe(caller.getOwnerAgent().getName() + " : reputation values received for unknown agent: " + agt.getAgentName());
        }
    }
    
    /**
     * Used to register agents that contribute to reputation of the agent
     * TODO: upon deciding for the second time, these reputations should be updated!
     */
    public void registerReputationOpinion(AgentKnowledge appraisingAgent) {
        // A source is registered at most once, however many opinions it sends.
        if (!reputationSources.containsMember(appraisingAgent))
            new CrispMembership<AgentKnowledge>(appraisingAgent, reputationSources);
    }
    
    /** 
     * Returns current trustworthiness of the agent
     * @return trustworthiness
     */
    public IterativeFuzzyMembership<AgentKnowledge> getTrust() {
            return trust;
    }
    
    /**
     * Returns reputation, aggregated from reputation values of (selected) other agents in the community.
     * @return reputation (aggregate judgment of all agents about this one)
     */
    public IterativeFuzzyMembership<AgentKnowledge> getAggregateReputation() {
    	return aggregateReputation;
    }

    /**
     * Compares by name
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        // Equality is by agent name, ignoring case.
        AgentKnowledge other = (AgentKnowledge) obj;
        return (this.address.getName().equalsIgnoreCase(other.address.getName()));
    }

    /**
     * Returns agent's name
     *
     * @return
     */
    public String getName() {
        return address.getName();
    }

    /**
     * Just because we may need to know it sometimes
     * @return if this trust represents the owner agent
     */
    public boolean isOwner() {
        // This is an identity comparison, not equals.
        return (caller.getOwnerAgentKnowledge() == this) ? true : false;
    }

    /**
     * Method providesService(name) returns true if this agent provides a service with this name.
     * 
     *  consider equipping ServiceKnowledge with equals()
     * @param serviceName
     * @return
     */
    public boolean providesService(String serviceName) {
        Iterator<ServiceKnowledge> iterator = this.servicesProvided.iterator();
        while (iterator.hasNext()) {
            ServiceKnowledge service = iterator.next();
            if (service.serviceName.equalsIgnoreCase(serviceName)) 
                return true;
        }
        return false; // found no service with that name
    }
    
    /**
     * Trust with regards to every agent from the "trusted agents list".
     * Either the highest fmem is higher than distrusted fmem, or it is not.
     * In case too little is known about the agent, we say we don't know.
     * @return is this agent trusted
     */
    public TrustDecision isTrusted() {
    	// The caller's shared trust categories are the gauge here, so NO_GAUGE_DATA is never
    	// returned.
    	if (trust.hasEnoughData()) {
    		if (caller.trustCategories.isHigherThanLower(trust))
    			return TrustDecision.TRUSTED;
    		else
    			return TrustDecision.DISTRUSTED;
    	} else {
    		return  TrustDecision.NOT_ENOUGH_DATA;
    	}
    }

    /**
     * Returns trust that this agent has towards trusted agent
     * @param trustedAgent  the agent whose trustworthiness we check
     * @return trust level
     */
    public TrustDecision trusts(AgentKnowledge trustedAgent) {
    	// Missing data about the rated agent is checked before the gauge, so NOT_ENOUGH_DATA takes
    	// precedence over NO_GAUGE_DATA.
    	if (this.hasEnoughTrustDataAbout(trustedAgent)) {
	        if (reputationCategories.hasEnoughData()) {
	                if(reputationCategories.isHigherThanLower((IterativeFuzzyMembership<AgentKnowledge>)reputation.getMembership(trustedAgent)))
	                    return TrustDecision.TRUSTED;
	                else 
	                    return TrustDecision.DISTRUSTED;
	        } else {
	            return TrustDecision.NO_GAUGE_DATA;
	        }
    	}
    	return TrustDecision.NOT_ENOUGH_DATA;
    }

    /**
     * Returns how this agent WOULD trust other agent if their trusts were the same
     * @param trustedAgent  the agent whose trustworthiness we check
     * @return trust level, how much this agent possibly trusts another agent
     */
    public TrustDecision shouldTrust(AgentKnowledge trustedAgent) {
    	// The gauge is this agent's own trust membership, and it is checked first, so
    	// NO_GAUGE_DATA takes precedence here, the reverse of trusts().
    	if (trust.hasEnoughData()) {
        	if (this.hasEnoughTrustDataAbout(trustedAgent)) {
        		IterativeTwoCategories repCat = new IterativeTwoCategories(trust);  // this code is pure paranoia, since this.trust will remain unchanged
                if(repCat.isHigherThanLower((IterativeFuzzyMembership<AgentKnowledge>)reputation.getMembership(trustedAgent)))
                    return TrustDecision.TRUSTED;
                else 
                    return TrustDecision.DISTRUSTED;
        	}
        	return TrustDecision.NOT_ENOUGH_DATA;
    	}
        return TrustDecision.NO_GAUGE_DATA;
    }

    /**
     * Checks if there is enought knowledge about the trustedAgent
     * @param trustedAgent  the agent whose trustworthiness we check
     * @return true if there is enough data about the agent
     */
    public boolean hasEnoughTrustDataAbout(AgentKnowledge trustedAgent) {
        // The result is null when this agent has formed no opinion about trustedAgent.
        IterativeFuzzyMembership<AgentKnowledge> mem = (IterativeFuzzyMembership<AgentKnowledge>)reputation.getMembership(trustedAgent);
        // we do not check validity of the found Membership, just that it exists
        if (mem != null && mem.hasEnoughData())
            return true;
        return false;
    }

    /**
     * Checks whether a reputation of an agent is good enough
     * Reputation is higher if the agents that trust it are themselves more trustworthy
     *
     */
    public TrustDecision hasGoodReputation() {
        // Algorithm: weight encounters decision of any agent (expert?) by an agent's trust in it (that is a huge simplification of the problem)
        double trustingWeight = 0.0;
        // Weighted vote. Each source weighs the owner's trust center in that source times the
        // uncertainty of the source's opinion of this agent. Example: center 0.8 and uncertainty
        // 0.5 give 0.4. A source without a gauge counts half through shouldTrust, here 0.2.
        // NOT_ENOUGH_DATA counts nothing, and a tie goes to TRUSTED.
        double distrustingWeight = 0.0;
        ListIterator<Membership<AgentKnowledge>> it = reputationSources.getMembershipIterator();
        while (it.hasNext()) {
               IterativeFuzzyMembership<AgentKnowledge> sourceMem = (IterativeFuzzyMembership<AgentKnowledge>) it.next();
               AgentKnowledge trustor = sourceMem.getMember();
               // weight due to an individual agent
               double indWeight = 0.0;
               // Sources are registered only right after they create an opinion about this agent.
               IterativeFuzzyMembership<AgentKnowledge> trusteeEval = (IterativeFuzzyMembership<AgentKnowledge>) trustor.reputation.getMembership(this); 
            	TrustDecision td = trustor.trusts(this);
            	indWeight = trustor.trust.getMembershipFunctionCenter() * trusteeEval.getMembershipFunctionUncertainity();
               switch (td) {
            	   	case TRUSTED:
            	   		trustingWeight += indWeight;
            	   		break;
            	   	case DISTRUSTED:
            	   		distrustingWeight += indWeight;
            	   		break;
            	   	case NO_GAUGE_DATA:
            	   		TrustDecision etd = trustor.shouldTrust(this); 
 					switch (etd) {
            	   			case TRUSTED:
            	   				trustingWeight += 0.5 * indWeight;
            	   			break;
            	   			case DISTRUSTED:
            	   				distrustingWeight += 0.5 * indWeight;
            	   			break;
            	   			default:
            	   				// we don't count
            	   			break;
            	   		}
            	   		break;
                }
              }
           // if it turns out I have nobody to count it, and I can only come up with judgment
           // of unknowns, then there is not enough data
           if (trustingWeight + distrustingWeight > 0.0)
               if (trustingWeight >= distrustingWeight)
                   return TrustDecision.TRUSTED;
               else
                   return TrustDecision.DISTRUSTED;
           else
               return TrustDecision.NOT_ENOUGH_DATA;  
    }
    
    /**
     * Counts average trustworthiness, assumes each trustor has 1.0 trust
     * @return average reputation
     */
    public double getAverageReputation() {
        // Mean of opinion centers weighted by 1/uncertainty. Example: (0.9, unc 0.1) and (0.3, unc
        // 0.3) give (9 + 1) / (10 + 3.33) = 0.75. Without sources the result is 0.5.
        double sampleUnc = 0.0;
        double cummulatedAvgValue = 0.0;
        ListIterator<Membership<AgentKnowledge>> it = reputationSources.getMembershipIterator();
        while (it.hasNext()) {
               IterativeFuzzyMembership<AgentKnowledge> sourceMem = (IterativeFuzzyMembership<AgentKnowledge>) it.next();
               AgentKnowledge trustor = sourceMem.getMember();
               // weight due to an individual agent
               IterativeFuzzyMembership<AgentKnowledge> trusteeEval = (IterativeFuzzyMembership<AgentKnowledge>) trustor.reputation.getMembership(this); 
               cummulatedAvgValue = cummulatedAvgValue + (trusteeEval.getMembershipFunctionCenter() / trusteeEval.getMembershipFunctionUncertainity()); 
               sampleUnc = sampleUnc + (1/trusteeEval.getMembershipFunctionUncertainity());
              }
           // if it turns out I have nobody to count it, and I can only come up with judgment
           // of unknowns, then prob 0.5 in each case
           if (sampleUnc > 0.0)
               return  cummulatedAvgValue/sampleUnc;
           else
               return 0.5;  
    }

	/**
	 * Returns the owner's direct trust, not the aggregate reputation.
	 */
	public Membership getApplicableTrustworthiness() {
		return this.getTrust();
	}
	
	public List<ResourceKnowledge> getResources() {
		return resources;
	}

	/**
	 * add resource to agent's list, but only if it is not already there
	 * @param knowledge
	 */
	public void addResource(ResourceKnowledge knowledge) {
		// The duplicate test relies on ResourceKnowledge equality.
		if (!resources.contains(knowledge))
			resources.add(knowledge);
	}


}
