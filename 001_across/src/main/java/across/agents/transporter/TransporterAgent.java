/*
 * Drives a transporter from GIS topics and directory events. init finds the GIS and directory
 * services, registers under TYPE and subscribes to the other transporters. handleConfiguration
 * then reads the params, enters an alliance and replays the pages already received. Each directory
 * record leads to one page subscription, and pageReceived either swaps semi-private params with a
 * fellow member or asks to join another alliance. Each tick sets time, and every
 * TRUST_CHECK_PERIOD seconds a KickMemberTask vote starts for distrusted members. The bid helpers
 * take capacity from semi-private resources and trust from the community knowledge.
 */
package across.agents.transporter;

import across.agents.driver.DriverAgent;
import across.agents.transporter.gui.TransporterAgentGUI;
import across.agents.transporter.task.CNPTransportBidAnswer;
import across.agents.transporter.task.TransporterIdleTask;
import across.data.ItemCoverage;
import across.data.Page;
import across.data.Param;
import across.data.PrivateParams;
import across.data.Proposal;
import across.data.PublicParams;
import across.data.Resource;
import across.data.SemiPrivateParams;
import across.data.TeamProposal;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.simulation.constants.AcrossDataConstants;
import across.util.GoodsConstants;
import across.util.skn.AgentKnowledge;
import across.util.skn.AllianceKnowledge;
import across.util.skn.CommunityKnowledge;

import lormero.container.agent.Agent;
import lormero.container.agent.CMAgent;
import lormero.container.sysservice.directory.DirectoryException;
import lormero.container.sysservice.directory.DirectoryListener;
import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.container.sysservice.directory.DirectoryService;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;
import lormero.util.LormeroXMLtools;

import cyvobex.protocol.request.RequestInitiatorTask;
import cyvobex.protocol.subscribe.SubscribeParticipantTask;
import cyvobex.simulation.ontology.entity.EntityDescriptor;
import cyvobex.simulation.protocol.cnp.CNPTaskOwner;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A transporter (directory type "Transporter"): it bids for transport CFPs with the members of its
 * alliance ({@link TransporterIdleTask}) and has the goods carried by the driver of its container.
 * It learns the pages of the other transporters, shares its resources (semi-private params) with
 * its alliance, asks to join an alliance when configured without one, and has distrusted members
 * voted out. Configuration (ENTITY_CONNECTION): the objects TRANSPORTER_PUBLIC_PARAMS (PublicParams,
 * with the alliance name param) and TRANSPORTER_PRIVATE_PARAMS (PrivateParams: its Resources), the
 * String param TRANSPORTER_SUBCONTRACT_ALLOWED.
 */
public class TransporterAgent extends CMAgent implements CNPTaskOwner, GISTopicListener, DirectoryListener {
    public static final String TYPE = "Transporter";
    /**
     * Price of carrying one unit.
     */
    public static final long UNIT_PRICE = 1;
    /**
     * Seconds between two checks of the alliance members' trust.
     */
    public static final long TRUST_CHECK_PERIOD = 10;

    /**
     * Knowledge of the other agents and alliances, fed by directory records and received pages;
     * the trust checks and capacity lookups read it.
     */
    public CommunityKnowledge community;
    public GISClientService.Shell gisShell;
    protected DirectoryService.Shell dirShell;
    public TransporterAgentGUI gui;
    /**
     * Null until handleConfiguration runs; pageReceived does nothing with alliances while it is
     * null.
     */
    public String myAlliance;
    public PublicParams publicParams = new PublicParams();
    /**
     * The resources shown to alliance members, copied from the private params on configuration;
     * getAgentResource reads them as this agent's own capacity.
     */
    public SemiPrivateParams semiPrivateParams = new SemiPrivateParams();
    public PrivateParams privateParams = new PrivateParams();
    /**
     * Each of these gets the new page whenever setAlliance runs.
     */
    public Collection<SubscribeParticipantTask> publicSubscribers = new LinkedList<SubscribeParticipantTask>();
    public Collection<SubscribeParticipantTask> semiPrivateSubscribers = new LinkedList<SubscribeParticipantTask>();
    public boolean subcontractAllowed;
    public boolean isRenegade;
    public RestrictionsChecker restrictionsChecker = new RestrictionsChecker();
    /**
     * Set when configured without an alliance: it then asks to join the first other one it learns.
     */
    protected boolean joinOtherAlliance;
    /**
     * Alliance names already asked once; a name stays here after any answer, so no alliance is
     * asked twice.
     */
    protected Set<String> allianceRequested = new HashSet<String>();
    /**
     * True while a join request waits for its answer, so at most one is open at a time.
     */
    protected boolean joining;
    /**
     * Addresses whose page was already requested; add returning false stops a second SUBSCRIBE to
     * the same transporter.
     */
    protected Set<Address> publicInfoSubscribed = new HashSet<Address>();
    /**
     * Members already sent the semi-private params, so each gets one subscription.
     */
    protected Set<Address> semiPrivateSubscribed = new HashSet<Address>();
    /**
     * Candidates with a vote running; checkAllianceMembers starts no second vote for them, and
     * decide removes them again.
     */
    protected Set<Address> kicking = new HashSet<Address>();
    /**
     * The last page of each other transporter, looked at again once this agent is configured.
     */
    protected Map<String, Page> pages = new HashMap<String, Page>();
    /**
     * Whole simulated seconds from the last tick; 0 before the first one.
     */
    protected long time;

    public void init(AgentInfo ai, int initState) {
        gisShell = (GISClientService.Shell) getContainer().getServiceManager().getService(this, "gis/client");
        dirShell = (DirectoryService.Shell) getContainer().getServiceManager().getService(this, "container/directory");
        // Without either service the agent stops and none of the state below is set up.
        if (gisShell == null || dirShell == null) {
            logSevere("Unable to locate GIS or Directory Service!");
            stop();
            return;
        }
        // Created before any subscription, because the topic and directory callbacks use it.
        community = new CommunityKnowledge(this);
        gui = new TransporterAgentGUI(this);
        setIdleTask(new TransporterIdleTask(this));
        gisShell.subscribeTopic("ENTITY_CONNECTION", this);
        gisShell.subscribeTopic("SIMULATION_TIME_UPDATE_1_SECOND", this);
        try {
            // A failed registration is only logged; the agent still subscribes and runs.
            dirShell.register(this, new LinkedList<String>(Arrays.asList(TYPE)));
        } catch (DirectoryException e) {
            logSevere("Cannot register: " + e.getMessage());
        }
        // Other transporters' records arrive through handleNewRegister and handleVisible.
        dirShell.subscribe(this, TYPE);
    }

    public void handleTopic(String topic, Object content, String reason) {
        if ("ENTITY_CONNECTION".equalsIgnoreCase(topic) && content instanceof EntityDescriptor) {
            handleConfiguration((EntityDescriptor) content);
        } else if ("SIMULATION_TIME_UPDATE_1_SECOND".equalsIgnoreCase(topic)) {
            // The content is milliseconds as a string: "30000" gives 30, which is divisible by
            // TRUST_CHECK_PERIOD and starts a trust check, while "25000" gives 25 and does not.
            time = Long.parseLong((String) content) / 1000;
            if (time % TRUST_CHECK_PERIOD == 0) checkAllianceMembers();
        }
    }

    public void handleConfiguration(EntityDescriptor ed) {
        try {
            Object pp = ed.confObjects.get(AcrossDataConstants.TRANSPORTER_PUBLIC_PARAMS);
            if (pp != null) publicParams = (PublicParams) LormeroXMLtools.cloneSerializable((Serializable) pp);
            Object pr = ed.confObjects.get(AcrossDataConstants.TRANSPORTER_PRIVATE_PARAMS);
            if (pr != null) privateParams = (PrivateParams) LormeroXMLtools.cloneSerializable((Serializable) pr);
        } catch (Exception e) {
            logSevere("Bad transporter params: " + e);
        }
        publicParams.setType(TYPE);
        // A missing param gives null, which parseBoolean turns into false.
        subcontractAllowed = Boolean.parseBoolean(ed.confParamsString.get(AcrossDataConstants.TRANSPORTER_SUBCONTRACT_ALLOWED));
        if (privateParams.getResource() != null) semiPrivateParams.getResource().addAll(privateParams.getResource());
        String alliance = getAllianceParam(publicParams);
        // Without an alliance param the agent founds its own and stays willing to join another
        // one.
        joinOtherAlliance = alliance == null;
        if (alliance == null) createNewAlliance();
        else setAlliance(alliance);
        // Pages that arrived before configuration were stored but skipped; they are handled now.
        // The values are copied first because pageReceived writes to the map.
        for (Page p : new LinkedList<Page>(pages.values())) pageReceived(p);
    }

    /**
     * The first param whose name matches, ignoring case; null when none does.
     */
    private static String getAllianceParam(PublicParams pp) {
        for (Param p : pp.getParam()) {
            if (p.getName().equalsIgnoreCase(AcrossDataConstants.TRANSPORTER_PARAM_ALLIANCE_NAME)) return p.getValue();
        }
        return null;
    }

    /**
     * Enters the alliance and tells it to the subscribers of the page.
     */
    public void setAlliance(String alliance) {
        logInfo("In alliance " + alliance);
        myAlliance = alliance;
        // The loop does not stop at a match, so the last matching param is reused; only when none
        // exists is a new one appended.
        Param param = null;
        for (Param p : publicParams.getParam()) {
            if (p.getName().equalsIgnoreCase(AcrossDataConstants.TRANSPORTER_PARAM_ALLIANCE_NAME)) param = p;
        }
        if (param == null) {
            param = new Param();
            param.setName(AcrossDataConstants.TRANSPORTER_PARAM_ALLIANCE_NAME);
            publicParams.getParam().add(param);
        }
        param.setValue(alliance);
        // Records the new params in this agent's own knowledge, then publishes the page on
        // PAGE_UPDATE and to each page subscriber.
        community.getOwnerAgentKnowledge().publicInfoUpdated(getAddress(), publicParams, getContainer().getContainerName());
        Page pg = getPage();
        gisShell.submitTopic("PAGE_UPDATE", pg);
        for (SubscribeParticipantTask t : publicSubscribers) t.informResult(pg);
    }

    public Page getPage() {
        Page pg = new Page();
        pg.setName(getName());
        pg.setAddress(getAddress());
        pg.setPublicParams(publicParams);
        return pg;
    }

    /**
     * A new alliance of its own, named after this agent.
     */
    public void createNewAlliance() {
        // An agent named "T1" founds "T1Alliance".
        setAlliance(getName() + "Alliance");
    }

    public void handleNewRegister(String containerName, DirectoryRecord[] records, String matchingFilter) {
        handleVisible(containerName, records, matchingFilter);
    }

    /**
     * Another transporter becomes known; this agent subscribes to its page.
     */
    public void handleVisible(String containerName, DirectoryRecord[] records, String matchingFilter) {
        for (DirectoryRecord r : records) {
            // Its own record is skipped.
            if (r.address.equals(getAddress())) continue;
            community.agentRegistered(r);
            // community still learns the record each time; only the subscription is limited to one
            // per address.
            if (!publicInfoSubscribed.add(r.address)) continue;
            // The replies to the subscription reach this task; content other than a Page is
            // ignored.
            Task t = new Task(this) {
                protected void handleIncomingMessage(Message m) {
                    if (m.getContent() instanceof Page) pageReceived((Page) m.getContent());
                }
            };
            send(t, "SUBSCRIBE", "SUBSCRIBE", r.address, "PUBLIC_INFO_REQUEST");
        }
    }

    public void handleDeregister(String containerName, DirectoryRecord[] records, String matchingFilter) {
        for (DirectoryRecord r : records) community.agentDeRegistered(r);
    }

    public void handleInvisible(String containerName, DirectoryRecord[] records, String matchingFilter) {
    }

    /**
     * The page of another transporter: alliance members share resources; without an own alliance
     * (only this agent in it) it asks to join the other's.
     */
    protected void pageReceived(Page p) {
        AgentKnowledge ak = community.getAgent(p.getName());
        // Pages of agents the community does not know are neither stored nor used.
        if (ak == null) return;
        pages.put(p.getName(), p);
        ak.publicInfoUpdated(p.getAddress(), p.getPublicParams(), p.getAddress().getContainerName());
        final String alliance = getAllianceParam(p.getPublicParams());
        // The page is already stored, so it is handled again after configuration if myAlliance is
        // still null now.
        if (alliance == null || myAlliance == null) return;
        if (alliance.equals(myAlliance)) {
            subscribeAndSendSemiPrivateInfo(p.getAddress());
        } else if (joinOtherAlliance && !joining && community.getAlliance(myAlliance).getAllMembersCount() == 1
                && allianceRequested.add(alliance)) {
            joining = true;
            // A REQUEST carrying this agent's page; informDone moves it into the alliance,
            // informResult only ends the wait.
            new RequestInitiatorTask(this, p.getAddress(), getPage()) {
                protected void informDone() {
                    joining = false;
                    setAlliance(alliance);
                }

                protected void informResult(Object result) {
                    joining = false;
                }
            };
        }
    }

    /**
     * Sends this agent's semi-private params to the alliance member, which answers with its own.
     */
    public void subscribeAndSendSemiPrivateInfo(Address member) {
        // Sent once per member; later calls for the same address return here.
        if (!semiPrivateSubscribed.add(member)) return;
        Task t = new Task(this) {
            protected void handleIncomingMessage(Message m) {
                // Each reply with semi-private params updates the sender's knowledge.
                if (m.getContent() instanceof SemiPrivateParams) updateSemiPrivate(m.getSender(), (SemiPrivateParams) m.getContent());
            }
        };
        send(t, "SUBSCRIBE", "SUBSCRIBE", member, semiPrivateParams);
    }

    public void updateSemiPrivate(Address member, SemiPrivateParams sp) {
        AgentKnowledge ak = community.getAgent(member.getName());
        // Params of agents the community does not know are dropped.
        if (ak != null) ak.updateSemiPrivateParams(sp);
    }

    /**
     * The vote on a candidate that asked to join the alliance.
     */
    public boolean acceptAllianceMember(Message joinRequest, Address sender) {
        // The vote depends only on trust in the message's sender: yes unless that agent is known
        // and distrusted.
        return restrictionsChecker.acceptTeamMember(joinRequest.getSender());
    }

    /**
     * "StayMe": this agent still wants to be in the alliance.
     */
    public boolean allianceAcceptable(AllianceKnowledge ak) {
        // Null gives false.
        return ak != null && ak.getName().equals(myAlliance);
    }

    public boolean receivedCFP(Message msg, Object o) {
        return false;
    }

    public void receivedAdvTeamRequest(Message m) {
        notUnderstood(m);
    }

    public void receivedAdvTeamProposal(Message m) {
        notUnderstood(m);
    }

    /**
     * The reply tells the sender these requests are refused.
     */
    private void notUnderstood(Message m) {
        Message r = m.getReply();
        r.setPerformative("NOT-UNDERSTOOD");
        r.setContent("Advanced teams are not supported");
        try {
            sendMessage(r);
        } catch (InvisibleContainerException e) {
            logWarning("Cannot answer: " + e.getMessage());
        }
    }

    /**
     * This agent's proposal for its share of a team's CFP: the share of each batch its free
     * capacity carries, at {@link #UNIT_PRICE}; null without a driver or capacity.
     */
    public Proposal createTeamMemberProposal(TeamProposal tp) {
        TransportCfp share = tp.getRequestedServices();
        // No requested share or no driver in this container means no proposal.
        if (share == null || getDriver() == null) return null;
        Proposal p = new Proposal();
        p.setRequestid(tp.getTransportCfp().getRequestid());
        p.setProposalTime(getTime());
        // Capacity left per resource type, shared by all batches of that type. With 10 units and
        // batches of 6 and 8: 6 carried (coverage 1.0, 4 left), then 4 carried (coverage 0.5),
        // price 10.
        Map<String, Long> left = new HashMap<String, Long>();
        long price = 0;
        for (TransportBatch tb : share.getTransportBatch()) {
            String type = GoodsConstants.resolveType(tb.getComodityName());
            long capacity = left.containsKey(type) ? left.get(type) : getAgentResource(getAddress(), type);
            long carried = Math.min(capacity, tb.getCount());
            // Batches with no capacity left, or a count of 0, get no coverage, so the division
            // below never has a zero count.
            if (carried <= 0) continue;
            left.put(type, capacity - carried);
            ItemCoverage ic = new ItemCoverage();
            ic.setItemid(tb.getBatchid());
            ic.setCoverage((double) carried / tb.getCount());
            p.getItemCoverage().add(ic);
            price += carried * UNIT_PRICE;
        }
        // Null when no batch got any capacity.
        if (p.getItemCoverage().isEmpty()) return null;
        p.setTotalPrice(price);
        return p;
    }

    /**
     * The share of the requested capacity the agent has; 0 for a distrusted agent.
     */
    public double getCoalitionMemberQuality(TransportCfp cfp, Collection<Resource> requested, Address member) {
        // Requesting 10 of A and 10 of B from a member with 4 A and 20 B covers 4 + 10 of 20, so
        // 0.7; capacity above a request adds nothing.
        double total = 0;
        double covered = 0;
        for (Resource r : requested) {
            total += r.getCapacity();
            covered += Math.min(r.getCapacity(), getAgentResource(member, r.getType()));
        }
        // An empty or all-zero request gives 0, as does a distrusted member.
        if (total == 0 || !restrictionsChecker.acceptTeamMember(member)) return 0;
        return covered / total;
    }

    /**
     * The capacity of the type the agent has: this agent's own, or as its semi-private params tell.
     */
    public long getAgentResource(Address agent, String resourceType) {
        // An unknown agent, or one whose semi-private params are not known, has capacity 0.
        List<Resource> resources = Collections.emptyList();
        if (agent.equals(getAddress())) {
            resources = semiPrivateParams.getResource();
        } else {
            AgentKnowledge ak = community.getAgent(agent.getName());
            if (ak != null && ak.semiPrivateParams != null) resources = ak.semiPrivateParams.getResource();
        }
        long capacity = 0;
        for (Resource r : resources) {
            // Sums every resource whose type equals the requested one exactly, case included.
            if (r.getType() != null && r.getType().equals(resourceType)) capacity += r.getCapacity();
        }
        return capacity;
    }

    /**
     * Simulation time in seconds.
     */
    public long getTime() {
        return time;
    }

    /**
     * The driver that carries this transporter's goods: the driver agent of its container.
     */
    public Address getDriver() {
        // The first DriverAgent among the container's agents; null when there is none.
        for (Agent a : getContainer().getAgentManager().getAgents()) {
            if (a instanceof DriverAgent) return a.getAddress();
        }
        return null;
    }

    /**
     * Starts a vote on each distrusted member of the alliance; a majority (this agent counting as
     * yes) kicks it out.
     */
    public void checkAllianceMembers() {
        AllianceKnowledge ak = community.getAlliance(myAlliance);
        // Nothing to check while no alliance of this name is known.
        if (ak == null) return;
        for (AgentKnowledge m : ak.getAllMembers()) {
            // Skips itself; kicking.add allows one running vote per candidate.
            if (!m.isOwner() && m.isTrusted() == AgentKnowledge.TrustDecision.DISTRUSTED && kicking.add(m.address)) {
                new KickMemberTask(m.address, ak.getAllAgentsAddress(getAddress()));
            }
        }
    }

    /**
     * Sent through the given task, so that task receives the replies; if the send fails, the task
     * is cancelled and the failure logged.
     */
    private void send(Task t, String performative, String protocol, Address to, Object content) {
        Message m = Message.newInstance(performative, getAddress(), to);
        m.setProtocol(protocol);
        m.setContent(content);
        try {
            t.sendMessage(m);
        } catch (InvisibleContainerException e) {
            t.cancelTask();
            logWarning("Cannot send " + performative + " to " + to + ": " + e.getMessage());
        }
    }

    /**
     * Asks the other members (QUERY-IF with the candidate's address) whether to kick the candidate;
     * on a majority sends REQUEST(address) to all members and the candidate.
     */
    protected class KickMemberTask extends Task {
        private final Address candidate;
        private final List<Address> voters = new LinkedList<Address>();
        private int answers;
        /**
         * Starts at 1 because this agent counts as a yes.
         */
        private int yes = 1;

        public KickMemberTask(Address candidate, Collection<Address> members) {
            super(TransporterAgent.this);
            this.candidate = candidate;
            voters.addAll(members);
            // The candidate takes no part in its own vote.
            voters.remove(candidate);
            for (Address v : voters) send(this, "QUERY-IF", "QUERY", v, candidate);
            // With no voters the vote decides at once: yes is 1 against a limit of 1, so the
            // candidate is kicked.
            if (voters.isEmpty()) decide();
            else scheduleEvent(new Runnable() {
                public void run() {
                    if (!isCancelled()) decide();
                }
            }, CNPTransportBidAnswer.TEAM_QUERY_TIMEOUT);
        }

        protected void handleIncomingMessage(Message m) {
            // Every reply counts as an answer; only the content "TRUE" counts as yes.
            answers++;
            if ("TRUE".equals(m.getContent())) yes++;
            // Once every voter has answered, the vote ends before the timeout.
            if (answers == voters.size()) decide();
        }

        private void decide() {
            // Cancelling first makes later replies and the timeout do nothing, and clearing
            // kicking lets a later check vote on the candidate again.
            cancelTask();
            kicking.remove(candidate);
            // A strict majority of voters plus this agent is needed: with 3 voters, 2 yes gives 4
            // <= 4 and keeps the member, 3 yes gives 6 > 4 and kicks it.
            if (2 * yes <= voters.size() + 1) return;
            logInfo("Kicks " + candidate.getName() + " out of " + myAlliance);
            AllianceKnowledge ak = community.getAlliance(myAlliance);
            AgentKnowledge kicked = community.getAgent(candidate.getName());
            // The member is removed locally only when both the alliance and the candidate are
            // known.
            if (ak != null && kicked != null) ak.removeMember(kicked);
            // The voters and the candidate each get a REQUEST naming the candidate.
            List<Address> told = new LinkedList<Address>(voters);
            told.add(candidate);
            for (Address a : told) {
                Message m = Message.newInstance("REQUEST", getAddress(), a);
                m.setProtocol("REQUEST");
                m.setContent(candidate);
                try {
                    sendMessage(m);
                } catch (InvisibleContainerException e) {
                    logWarning("Cannot tell " + a + " of the kick: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Which agents this transporter works with: any but a distrusted one.
     */
    public class RestrictionsChecker {
        public boolean acceptTeamLeader(Address leader) {
            // A leader is judged by the same trust rule as a member.
            return acceptTeamMember(leader);
        }

        public boolean acceptTeamMember(Address member) {
            // This agent always accepts itself.
            if (member.equals(getAddress())) return true;
            AgentKnowledge ak = community.getAgent(member.getName());
            // An unknown agent is accepted; only a known, distrusted one is refused.
            return ak == null || ak.isTrusted() != AgentKnowledge.TrustDecision.DISTRUSTED;
        }
    }
}
