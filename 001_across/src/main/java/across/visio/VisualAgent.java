/*
 * Turns events published on a GIS server's topics into calls on a Visualizer, which draws agents,
 * alliances, location auctions, transport team proposals and coalitions. handleTopic picks the
 * handler by topic name. Page updates go through the Swing event thread to registerAgent, which
 * keeps the alliance membership maps. Location and transport events are keyed by request id, and
 * an event can arrive before the CFP it belongs to, so winners, refusals and acceptances that
 * can't be shown yet are held in maps and replayed by addLocationCFP. Coalition descriptions wait
 * in coalitions until a best leader is reported for their request id.
 */
package across.visio;

import across.data.Batch;
import across.data.CoalitionDescription;
import across.data.Page;
import across.data.Param;
import across.data.Proposal;
import across.data.PublicParams;
import across.data.RequestList;
import across.data.TeamProposal;
import across.data.TransportCfp;
import across.visio.ont.AllianceDescription;
import across.visio.ont.CPlantAgentDescription;
import across.visio.ont.DFAgentDescription;
import across.visio.visual.Screen;
import across.visio.visual.VisAgent;
import across.visio.visual.Visualizer;

import lormero.container.agent.CMAgent;
import lormero.container.transport.Address;
import lormero.container.transport.ContainerRecord;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListener;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class VisualAgent extends CMAgent implements MessageConstants, GISTopicServerListener {
	
	/**
	 * handleTopic compares these names with equalsIgnoreCase, so the case a publisher uses does
	 * not matter.
	 */
	public static final String TOPIC_NEW_COALITION = "NEW_COALITION";
	
	public static final String TOPIC_LOCATION_CFP_AND_PARTICIPANTS = "LOCATION_CFP_AND_PARTICIPANTS";
	public static final String TOPIC_LOCATION_RECEIVED_OFFER = "LOCATION_RECEIVED_OFFER";
	public static final String TOPIC_LOCATION_WINNER = "LOCATION_WINNER";
	public static final String TOPIC_LOCATION_REFUSED = "LOCATION_REFUSE";
	public static final String TOPIC_ACCEPTATION_RECEIVED = "ACCEPTATTION_RECEIVED";
	public static final String TOPIC_TEAM_MEMBER_PROPOSAL = "TEAM_MEMBER_PROPOSAL";
	public static final String TOPIC_TEAM_LEADER_PROPOSAL = "TEAM_LEADER_PROPOSAL";
	public static final String TOPIC_BEST_LEADER = "BEST_LEADER";
	public static final String TOPIC_COALITION_FINISHED = "COALITION_FINISHED";
	
	 /**
	  * Every constructor reloads this shared field; if reading the file fails, the exception is
	  * printed and the field keeps its previous value, which is null for the first instance.
	  */
	 private static Config Configuration;

	    private static String VISUALIZER = "Visio";
	    private boolean _quitting = false;
	    /**
	     * Counter behind getReplyWith, which increments before returning, so the first id handed
	     * out is 1.
	     */
	    int _replywith = 0;

	public String _name = "Visual Agent";

	boolean _down = false;

	public List citiesList = new LinkedList();
        private AgentInfo aInfo = new AgentInfo();
        private PublicParams publicParams = new PublicParams();
	private Visualizer visualizer;
	/**
	 * Container records already reported to newVisibleUpdateSet.
	 */
	private List knownPlatforms = new LinkedList();
	/**
	 * Names whose full address is already in fullNames; guards against overwriting it on later
	 * page updates.
	 */
	private Set knownAgents = new java.util.HashSet();
	private Map fullNames = new java.util.HashMap();
	private GISServerService.Shell gisShell;
	/**
	 * Passed to the visualizer with every transport leader proposal.
	 */
	private Map transportBatchesById = new java.util.HashMap();
	/**
	 * Request id to the batch list of its location CFP; a key here means that CFP has been shown,
	 * which decides whether refusals and acceptances are displayed or held.
	 */
	private Map locationBatches = new java.util.HashMap();
	/**
	 * Batch id, as a decimal string, to the Batch itself, used to resolve location offers.
	 */
	private Map locationBatchesById = new java.util.HashMap();
	/**
	 * Request id to the name of the location that issued the CFP.
	 */
	private Map locationNames = new java.util.HashMap();
	/**
	 * Held REFUSE messages, keyed by request id, waiting for their CFP to arrive.
	 */
	private Map refused = new java.util.HashMap();
	/**
	 * Held acceptance messages, keyed by request id, waiting for their CFP.
	 */
	private Map receivedAcceptation = new java.util.HashMap();
	/**
	 * Winner messages the visualizer could not yet display, keyed by request id.
	 */
	private Map bestProposals = new java.util.HashMap();
	/**
	 * Request id to a CoalitionDescription not yet drawn; the entry is removed once newCoalition
	 * succeeds.
	 */
	private Map coalitions = new java.util.HashMap();
	
	public Screen gui;
	/**
	 * Alliance name to its description; members are agent names.
	 */
	private Map alliances = new java.util.HashMap();

        /**
         * Latest Page received for each agent name, used to detect a change of alliance.
         */
        Map visualPages = new java.util.HashMap();
        
	public VisualAgent() {
		try {
                    Configuration = new Config("xml/alianvisiocfg.xml");
		}
		catch (IOException e) {
                    e.printStackTrace();
                }
        }
	
	/**
	 * The visualizer is created before the topics are subscribed, because every topic handler
	 * calls it. If the GIS service is missing, the agent stops and subscribes to nothing.
	 */
	@Override
	public void init(AgentInfo a, int initState) {
		super.init(a, initState);
		aInfo = a;
		visualizer = new Visualizer(this);
		gui = visualizer.getScreen();

                publicParams.setType("logickeVisio");

		// The server service is looked up under the name "gis/master" and cast to its shell.
		gisShell = (GISServerService.Shell)getContainer().getServiceManager().getService(this, "gis/master");
		if (gisShell == null) {
			logger.severe("GISServerService not running");
			stop();
			return;
		}
		gisShell.subscribeTopic("PAGE_UPDATE", this);
		gisShell.subscribeTopic(TOPIC_NEW_COALITION, this);
		gisShell.subscribeTopic(TOPIC_TEAM_LEADER_PROPOSAL, this);
		gisShell.subscribeTopic(TOPIC_LOCATION_CFP_AND_PARTICIPANTS, this);
		gisShell.subscribeTopic(TOPIC_LOCATION_RECEIVED_OFFER, this);
		gisShell.subscribeTopic(TOPIC_LOCATION_WINNER, this);
		gisShell.subscribeTopic(TOPIC_LOCATION_REFUSED, this);
		gisShell.subscribeTopic(TOPIC_ACCEPTATION_RECEIVED, this);
		gisShell.subscribeTopic(TOPIC_TEAM_MEMBER_PROPOSAL, this);
		gisShell.subscribeTopic(TOPIC_BEST_LEADER, this);
		gisShell.subscribeTopic(TOPIC_COALITION_FINISHED, this);
	}


        /**
         * Only records not seen before are added, so duplicates never build up; the caller's list
         * is changed in place by removeAll.
         */
        public void newVisibleUpdateSet(List newSet) {
		newSet.removeAll(knownPlatforms);

		Iterator i = newSet.iterator();
		while (i.hasNext()) {
			ContainerRecord pr = (ContainerRecord) i.next();
		}

		knownPlatforms.addAll(newSet);
	}

	/**
	 * Builds the container address from the agent's host, port and container name and compares it
	 * with each record. On the first match the agent is marked visible; when nothing matches, its
	 * visibility is left unchanged.
	 */
	private boolean isVisible(List vis, Page agent) {
		for (Iterator i = vis.iterator(); i.hasNext();) {
			ContainerRecord pr = (ContainerRecord) i.next();
			Address addr = agent.getAddress();
			Address platformAddr = Address.getContainerAddress(addr.getHost(), addr.getPort(), addr.getContainerName());
			if (platformAddr.equals(pr.address)) {
				visualizer.setVisibility(agent.getName(), true);
				return true;
			}
		}
		return false;
	}

	public static Config getConfig() {
        	return Configuration;
		}

	/**
	 * Visual agent is shut down.
	 */
	public void quit() {
		shutdown();
		kill();
	}

	/**
	 * The visualizer is shut down before the screen is disposed, and the screen is only disposed
	 * when the visualizer returned one.
	 */
	public void shutdown() {
		visualizer.shutdown();
		_down = true;
		Screen s = visualizer.getScreen();
		if (s != null) {
			s.dispose();
		}
	}




	public int getReplyWith() {
		return ++_replywith;
	}

	/**
	 * Returns the name of the first visualized agent whose type matches, ignoring case; an unknown
	 * type raises IllegalArgumentException rather than returning null.
	 */
	public String getFullNameByType(String type) {
		for (Iterator i = visualizer._agents.iterator(); i.hasNext();) {
			VisAgent agent = (VisAgent) i.next();
			if (agent.getType().equalsIgnoreCase(type)) {
				return agent.getName();
			}
		}
		throw new IllegalArgumentException("Unknown type: " + type);
	}
        
        public void registerAgent(DFAgentDescription dfad, CPlantAgentDescription cpad) {
		visualizer.registerAgent(dfad, cpad);
	}
    /**
     * Returns null when the page has no parameter of that name.
     */
    public static String getPageValue(Page page,String paramName) {
        return getParamValue(page.getPublicParams().getParam(),paramName);
    }
        
       /**
        * Never returns null: a page without "TRANSPORTER_PARAM_ALLIANCE_NAME", the name the
        * transporters publish their alliance under, falls into "no-alliance".
        */
       public static String getAlliance(Page page) {
            String alliance = getPageValue(page,"TRANSPORTER_PARAM_ALLIANCE_NAME");
            if (alliance == null) {
                alliance = "no-alliance";
            }
            return alliance;
        }
    
    /**
     * The match ignores case and the first match wins, so a list holding ("Tribe","x") answers "x"
     * for "tribe".
     */
    public static String getParamValue(List params, String paramName) {
        for (Iterator iter = params.iterator(); iter.hasNext();) {
            Param param = (Param)iter.next();
            if (paramName.equalsIgnoreCase(param.getName())) {
                return param.getValue();
            }
        }
        return null;
    }
    
    /**
     * Removal goes through the iterator, since removing from the map during keySet iteration would
     * otherwise fail.
     */
    public void removeEmptyAlliances() {
        for (Iterator i = alliances.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            AllianceDescription ad = (AllianceDescription)alliances.get(key);
            if (ad.getMembers().size() == 0) {
                i.remove();
            }
        }
    }
    
     /**
      * Updates the alliance membership and the visualizer on every page update. The full name is
      * recorded only the first time a name is seen.
      */
     public void registerAgent(Page p) {
         // The page stored for this name by the previous update, or null on the first update.
         Page previous = (Page)visualPages.get(p.getName());
         // On an alliance change, for example from "A" to "B", the name is removed from A here and
         // added to B below. A's description stays in the map even when it becomes empty;
         // removeEmptyAlliances clears such entries.
         if ((previous != null) && 
                 (!getAlliance(previous).equalsIgnoreCase(getAlliance(p)))) {
             //remove name from old alliance
             AllianceDescription alliDesc = (AllianceDescription)alliances.get(getAlliance(previous));
             // The old alliance has a description because registering the previous page put one in
             // the map before that page was stored.
             List members = alliDesc.getMembers();
             members.remove(p.getName());
         }
         // The visualizer gets the tribe, location and region parameters, which may be null, and a
         // fixed owner of "no owner".
         this.registerAgent(new DFAgentDescription(p.getName(),
                 getParamValue(p.getPublicParams().getParam(),"tribe"),
                 "no owner"),
                 new CPlantAgentDescription(p.getName(),
                 getParamValue(p.getPublicParams().getParam(),"location"),
                 getParamValue(p.getPublicParams().getParam(),"region")));
         String alli = getAlliance(p);
         if (alli != null) {
             AllianceDescription alliDesc = (AllianceDescription)alliances.get(alli);
             if (alliDesc == null) {
                 List list = new LinkedList();
                 list.add(p.getName());
                 alliDesc = new AllianceDescription();
                 alliDesc.setMembers(list);
                 alliDesc.setName(alli);
                 alliances.put(alli,alliDesc);
             } else if (!alliDesc.getMembers().contains(p.getName())) {
                 alliDesc.getMembers().add(p.getName());
             }
             // The visualizer is told about the alliance on every update, even when its membership
             // did not change.
             newAlliance(alliDesc);
         }
         // visualPages keeps the latest page by name, as looked up above; later updates for a
         // known name stop after it, so fullNames keeps the first address.
         visualPages.put(p.getName(), p);
         if (knownAgents.contains(p.getName())) return;
         
         fullNames.put(p.getName(),p.getAddress().toString());
         
	 knownAgents.add(p.getName());
     }
       
	public void deregisterAgent(DFAgentDescription dfad) {
		visualizer.deregisterAgent(dfad);
	}
        
        /**
         * The visualizer call runs later on the Swing event thread; any exception it throws is
         * printed and not passed back to the caller.
         */
        public void newAlliance(final AllianceDescription ad) {
            SwingUtilities.invokeLater(new Runnable() {
                   public void run() {
                        try {
                            visualizer.newAlliance(ad);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

            });
        }
        
        /**
         * Needs both the description and the initiator name. Parts 0 and 1 of the id go to the
         * visualizer, and the pending entry is dropped only when the visualizer reports that the
         * coalition was drawn. Otherwise it stays in coalitions for a later BEST_LEADER event.
         */
        private void newCoalition(CoalitionDescription cd, String locationInitiatorName, String id){
        	if (cd != null && locationInitiatorName != null){
        		if (visualizer.newCoalition(cd, locationInitiatorName, visualizer.parseId(id,0), visualizer.parseId(id,1)))
        			coalitions.remove(id);
        		else
        			System.out.println("coalition wasn't displayed");
        	}
			else{
				System.out.println("cd " + cd);
				System.out.println("locationName " + locationInitiatorName);
			}	
        }
        
        public void dlog(String str) {
            System.out.println(str);
        }

        int iniMessagesNo = 0;
        public void incIniMessCount() {iniMessagesNo++;}
        
        public String getFullName(String name) {
            return (String) fullNames.get(name);
        }

	/**
	 * Logins and logouts of remote containers are ignored.
	 */
	public void handleLoginTopic(String topic, String remoteContainerName, Address remoteContainerAddress) {}
	public void handleLogoutTopic(String topic, String remoteContainerName) {}
	/**
	 * Each topic is checked with its own if, and the content is cast to the type that topic
	 * carries. Only PAGE_UPDATE is moved to the Swing event thread; the other handlers run on the
	 * caller's thread.
	 */
	public void handleTopic(final String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
		if (topic.equalsIgnoreCase("PAGE_UPDATE")) {
			final Page p = (Page) content;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					registerAgent(p);
				}
			});
		}
		if (topic.equalsIgnoreCase(TOPIC_NEW_COALITION)) {
			List data = (List) content;
			// Element 0 is the request id and element 1 the coalition; the coalition is drawn only
			// after a best leader arrives for that id.
			coalitions.put((String)data.get(0), (CoalitionDescription)data.get(1));
		}
		if (topic.equalsIgnoreCase(TOPIC_TEAM_LEADER_PROPOSAL)) {
			// Elements 0 to 4 are the proposal, its CFP, the transporter's name, the transporter's
			// own proposal and the team proposal.
			List data = (List) content;
			Proposal p = (Proposal) data.get(0);
			TransportCfp tcfp = (TransportCfp) data.get(1);
			String transporter = (String) data.get(2);
			Proposal myProposal = (Proposal) data.get(3);
			TeamProposal teamProposal = (TeamProposal) data.get(4);
			
			// A request id without part 2 belongs to the first layer; part 2 names the transporter
			// that subcontracted the request.
			if (visualizer.parseId(tcfp.getRequestid(),2) == null)
				addTransportLeaderProposal(p, transporter, tcfp, myProposal, teamProposal);
			else{
				String transporterInitiator = visualizer.parseId(tcfp.getRequestid(),2);
				// For subcontracts, both the CFP id and the proposal id are cut down to part 0
				// before they reach the visualizer.
				tcfp.setRequestid(visualizer.parseId(tcfp.getRequestid(),0));
				p.setRequestid(visualizer.parseId(p.getRequestid(),0));
				addTransportLeaderSubcontractProposal(p, transporter, tcfp,transporterInitiator, myProposal, teamProposal);
			}
		}
		if (topic.equalsIgnoreCase(TOPIC_LOCATION_CFP_AND_PARTICIPANTS)) {
			addLocationCFP((List)content);
		}
		if (topic.equalsIgnoreCase(TOPIC_LOCATION_RECEIVED_OFFER)) {
			newLocationOffer((List)content);
		}
		if (topic.equalsIgnoreCase(TOPIC_LOCATION_WINNER)) {
			locationWinner((Message)content);
		}
		if (topic.equalsIgnoreCase(TOPIC_LOCATION_REFUSED)) {
			locationRefused((Message)content);
		}
		if (topic.equalsIgnoreCase(TOPIC_ACCEPTATION_RECEIVED)) {
			acceptationReceived((Message)content);
		}
		if (topic.equalsIgnoreCase(TOPIC_TEAM_MEMBER_PROPOSAL)) {
			// Elements are the proposal, the team proposal and the proposer's name; a null
			// proposal is ignored.
			List data = (List) content;
			Proposal p =(Proposal) data.get(0);
			if (p != null){
				if (visualizer.parseId(p.getRequestid(),2) == null){
					TeamProposal tp =(TeamProposal) data.get(1);
					// In the first layer, part 1 of the request id is the name of the location
					// initiator.
					String locationInitiator = visualizer.parseId(p.getRequestid(),1);
					String proposer = (String) data.get(2);
					visualizer.addTeamMemberProposal(p, proposer, locationInitiator, tp, locationNames, locationBatches);
				}
				else{
					TeamProposal tp =(TeamProposal) data.get(1);
					String transporterInitiator = visualizer.parseId(p.getRequestid(),2);
					String proposer = (String) data.get(2);
					// Only the id of the CFP nested in the team proposal is cut to part 0; the
					// proposal keeps its full id.
					tp.getTransportCfp().setRequestid(visualizer.parseId(tp.getTransportCfp().getRequestid(),0));
					visualizer.addTeamMemberSubcontractProposal(p, proposer, transporterInitiator, tp, locationNames, locationBatches);
				}
			}
		}
		if (topic.equalsIgnoreCase(TOPIC_BEST_LEADER)) {
			List data = (List) content;
			TransportCfp cfp = (TransportCfp)data.get(0);
			String name = (String) data.get(1);
			
			if (visualizer.parseId(cfp.getRequestid(),2) == null){ //this is first layer
				String locationInitiator = visualizer.parseId(cfp.getRequestid(),1);
				visualizer.setBestLeader(cfp, name, locationInitiator, locationNames);
				// The coalition is looked up by the full request id, while the location name is
				// looked up by part 0 of it.
				CoalitionDescription cd = (CoalitionDescription)coalitions.get(cfp.getRequestid());
				if (cd != null)
					newCoalition(cd, (String)locationNames.get(visualizer.parseId(cfp.getRequestid(),0)), cfp.getRequestid());
			}
			else{ //this is some subcontractor layer
				String transporterInitiator = visualizer.parseId(cfp.getRequestid(),2);
				visualizer.setBestSubcontractLeader(cfp, name, transporterInitiator, locationNames);
				CoalitionDescription cd = (CoalitionDescription)coalitions.get(cfp.getRequestid());
				if (cd != null)
					newCoalition(cd, (String)locationNames.get(visualizer.parseId(cfp.getRequestid(),0)), cfp.getRequestid());
			}
		}
		if (topic.equalsIgnoreCase(TOPIC_COALITION_FINISHED)){
			// The content is the request id as a String.
			visualizer.finishCoalition((String)content, locationNames);
		}
	}

	private void addTransportLeaderProposal(Proposal prop, String name, TransportCfp cfp, Proposal myProposal, TeamProposal teamProposal) {
		visualizer.addTransporLeaderProposal(prop, name, cfp, transportBatchesById, locationNames, locationBatches, myProposal, teamProposal);
	}
	
	private void addTransportLeaderSubcontractProposal(Proposal prop, String name, TransportCfp cfp, String transporterInitiator, Proposal myProposal, TeamProposal teamProposal) {
		visualizer.addTransportLeaderSubcontractProposal(prop, name, transporterInitiator, cfp, transportBatchesById, locationNames, locationBatches, myProposal, teamProposal);
	}

	/**
	 * Elements are the RequestList, the participants and the name of the issuing location. Only
	 * the first CFP for a request id is shown; a second one with the same id is logged and
	 * dropped.
	 */
	private void addLocationCFP(List data) {
		RequestList requestList = (RequestList)data.get(0);
		Collection participants = (Collection)data.get(1);
		String name = (String)data.get(2);
		if (locationBatches.get(requestList.getRequestid()) == null){
			locationNames.put(requestList.getRequestid(), name);
			visualizer.newLocCFPRequest(requestList, participants, name);
			// From here on, this request id counts as known, so later refusals and acceptances are
			// shown at once instead of held.
			locationBatches.put(requestList.getRequestid(), requestList.getBatch());
			for (Iterator i = requestList.getBatch().iterator();i.hasNext();){
				Batch b  = (Batch)i.next();
				// Batches are keyed by the decimal string of their id, so batch id 42 is stored
				// under "42".
				locationBatchesById.put(Long.toString(b.getBatchid()), b);
			}
			
			// Replays messages that arrived before this CFP. A held winner is removed only if the
			// visualizer now displays it; held refusals and acceptances are always removed after
			// being shown.
			Message m;
			m = (Message)bestProposals.get(requestList.getRequestid());
			if (m != null){
				name = m.getSender().getName();
				Proposal bestProposal = (Proposal)m.getContent();
				// The location name comes from the best proposal's own request id, not from the
				// CFP just registered.
				if (visualizer.bestLocationOffer(name, bestProposal, (String)locationNames.get(bestProposal.getRequestid())))
					bestProposals.remove(requestList.getRequestid());
			}
			m = (Message)refused.get(requestList.getRequestid());
			if (m != null){
				String refusingLocation = m.getReceiver().getName();
				RequestList rl = (RequestList)m.getContent();
				visualizer.locationRefused(refusingLocation, rl.getRequestid(), (String)locationNames.get(rl.getRequestid()));
				refused.remove(rl.getRequestid());
			}
			m = (Message)receivedAcceptation.get(requestList.getRequestid());
			if (m != null){
				RequestList rl = (RequestList)m.getContent();
				name = m.getReceiver().getName();
				visualizer.acceptationReceived(name, rl.getRequestid(), (String)locationNames.get(rl.getRequestid()));
				receivedAcceptation.remove(requestList.getRequestid());
			}
		}
		else
			logger.warning("two location contracts has the same requestID");
	}
	private void newLocationOffer(List data) {
		// Elements are the proposal and the name of the location that made the offer.
		Proposal proposal = (Proposal)data.get(0);
		String locationName = (String)data.get(1);
		visualizer.newLocationOffer(proposal, locationName, locationBatchesById, (String)locationNames.get(proposal.getRequestid()));
	}
	/**
	 * The sender is the winning location. If the visualizer cannot show the winner yet, the
	 * message is held until addLocationCFP replays it.
	 */
	private void locationWinner(Message m) {
		String name = m.getSender().getName();
		Proposal bestProposal = (Proposal)m.getContent();
		if (!visualizer.bestLocationOffer(name, bestProposal, (String)locationNames.get(bestProposal.getRequestid())))
			bestProposals.put(bestProposal.getRequestid(), m);
	}
	private void locationRefused(Message m) {
		// The receiver is the location that refused; the message is held while its CFP has not
		// been shown.
		String refusingLocation = m.getReceiver().getName();
		RequestList requestList = (RequestList)m.getContent();
		if (locationBatches.get(requestList.getRequestid()) == null)
			refused.put(requestList.getRequestid(), m);
		else
			visualizer.locationRefused(refusingLocation, requestList.getRequestid(), (String)locationNames.get(requestList.getRequestid()));
	}
	/**
	 * The receiver is the location that accepted; like a refusal, it is held until the CFP for its
	 * request id has been shown.
	 */
	private void acceptationReceived(Message m) {
		RequestList requestList = (RequestList)m.getContent();
		String name = m.getReceiver().getName();
		if (locationBatches.get(requestList.getRequestid()) == null)
			receivedAcceptation.put(requestList.getRequestid(), m);
		else
			visualizer.acceptationReceived(name, requestList.getRequestid(), (String)locationNames.get(requestList.getRequestid()));
	}

}
