/*
 * Answers a customer's transport call for proposals on behalf of a transporter agent by forming a
 * team. getPossibleTeam picks alliance members (the owner included) and splits the cargo among
 * them. Each member other than the owner is asked by QUERY-REF for its share. The
 * replied/totalReplies counters gate evaluateTeamProposal, which runs once every member has
 * answered, timed out or proved unreachable. It merges the proposals and then sends one, refuses,
 * or hands over to a subcontracting task. On acceptance proposalAccepted publishes coalition
 * topics, sends a REQUEST to each member that proposed, and records the coalition; createdTeam and
 * proposedTeam are the state these steps share.
 */
package across.agents.transporter.task;

import across.agents.transporter.TransporterAgent;
import across.agents.transporter.util.TransporterUtils;
import across.data.CoalitionDescription;
import across.data.ItemCoverage;
import across.data.Proposal;
import across.data.Resource;
import across.data.TeamProposal;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.data.TransportRequest;
import across.util.GoodsConstants;
import across.util.ListBatchTools;
import across.util.skn.AcrossCoalitionLeaderKnowledge;
import across.util.skn.AgentKnowledge;
import across.util.skn.AllianceKnowledge;
import across.util.skn.CoalitionKnowledge;
import across.util.skn.ServiceKnowledge;

import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.service.gis.client.GISClientService;

import cyvobex.simulation.protocol.cnp.CNPParticipantTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Responder of transport request (CFPs) published by customers.
 */

public class CNPTransportBidAnswer extends CNPParticipantTask {
    /**
     * owner of task
     */
    protected TransporterAgent owner;

    /**
     * Path to file in which was saved size of coalition
     */
    public static String coalitionPath = "logs" + File.separator;

    /**
     * time in ms for succesful answer to cfp
     */
    public static final int TIMEOUT = 50000;

    /**
     * Milliseconds a queried team member has to answer before it is counted as having no proposal.
     */
    public static final int TEAM_QUERY_TIMEOUT = 6000;

    /**
     * A merged proposal whose count-weighted coverage is below this value is a candidate for
     * subcontracting to other alliances.
     */
    public static final double SUFFICIENT_COVERAGE = 1.0;

    /**
     * Gis shell for getting informations from gis about communities
     */
    protected GISClientService.Shell gisShell;

    /**
     * Task for subcontracting proposal sending
     */
    protected CNPTransportSubcontractTask subcontractTask;

    /**
     * A CFP whose request id passes isCfpFromLocation is always prepared. Any other CFP is
     * prepared only when subcontracting is allowed and the restrictions checker accepts its sender
     * as a team leader; otherwise it is refused straight away.
     */
    public CNPTransportBidAnswer(TransporterAgent owner, int msec, Message cfpMessage) {
        super(owner, msec, cfpMessage, false);
        this.owner = owner;
        this.subcontractTask = null;
        if (isCfpFromLocation())
            prepareProposal();
        else if (owner.subcontractAllowed && owner.restrictionsChecker.acceptTeamLeader(cfpMessage.getSender())) {
            prepareProposal();
        } else {
            sendRefuse();
        }
        // This field is set only after prepareProposal returns; evaluateTeamProposal, which may
        // run inside prepareProposal, reads owner.gisShell directly instead.
        gisShell = owner.gisShell;
    }

    /**
     * Set only by the second constructor. prepareProposal prefers the message content when
     * cfpMessage is non-null, while proposalAccepted prefers this field when it is non-null.
     */
    private TransportCfp transportCfpField;

    /**
     * Builds the task from a CFP object rather than a message; the CFP is kept in
     * transportCfpField for later reads.
     */
    public CNPTransportBidAnswer(TransporterAgent owner, int msec, TransportCfp tcfp) {
        super(owner, msec);
        this.owner = owner;
        this.transportCfpField = tcfp;
        start();
        gisShell = owner.gisShell;
    }

    /**
     * proposedTeam maps each chosen member's Address to the sub-CFP it should carry. createdTeam
     * maps each member that answered with a Proposal to that proposal, so members that refused,
     * timed out or were unreachable are absent from it.
     */
    Map createdTeam;
    Map proposedTeam;
    double coverage = 0;

    /**
     * replied counts finished members. Once it equals totalReplies (the size of proposedTeam), the
     * merge runs.
     */
    int replied = 0;
    int totalReplies;
    /**
     * Holds the most recently built team proposal; it is passed to the subcontracting task and
     * published with the leader's proposal.
     */
    TeamProposal myTeamProposal;

    /**
     * This method is called in constructor. Owner of task decides if can participate otherwise send
     * refuse.
     */
    protected void prepareProposal() {
        try {
            TransportCfp cfp;
            if (null != cfpMessage) {
                cfp = (TransportCfp) cfpMessage.getContent();
            } else {
                cfp = transportCfpField;
            }

            // An empty map means no member can carry anything, which leads straight to a refuse
            // below.
            proposedTeam = getPossibleTeam(cfp);
            // Every member answers, the others by QUERY-REF.
            totalReplies = proposedTeam.size();
            if (0 == totalReplies) {
                sendRefuse();
            } else {

                createdTeam = new HashMap();
                boolean willRefuse = true;

                Iterator iter = proposedTeam.keySet().iterator();

                while (iter.hasNext()) {
                    Address address = (Address) iter.next();
                    // Every member's team proposal shares the leader, the full member list and the
                    // original CFP; only the requested services, the member's own share, differ.
                    TeamProposal teamProposal = new TeamProposal();
                    teamProposal.setTeamLeader(owner.getAddress());
                    teamProposal.getTeamMember().addAll(proposedTeam.keySet());
                    teamProposal.setTransportCfp(cfp);
                    teamProposal.setRequestedServices((TransportCfp) proposedTeam.get(address));
                    myTeamProposal = teamProposal;
                    if (!address.equals(owner.getAddress())) {
                        queryTeamMember(address, teamProposal, cfp);
                    } else { // owner of this protocol
                        willRefuse = false;
                        // The owner builds its proposal synchronously. A null result leaves it out
                        // of createdTeam, but it is still counted as replied so the merge is not
                        // blocked.
                        Proposal p = owner.createTeamMemberProposal(teamProposal);
                        if (null != p) {
                            createdTeam.put(owner.getAddress(), p);
                        }
                        memberReplied(cfp);
                    }
                }
            }
        } catch (ClassCastException e) {
            // not proposal message
            owner.getLogger().severe("CNPTransportBidAnswer: Unexpected cfp message content.");
            // Reached when the CFP content is not a TransportCfp, which isCfpFromLocation
            // deliberately lets through.
            sendNotUnderstood(cfpMessage, "CNPTransportBidAnswer: Unexpected cfp message content.");
            e.printStackTrace();
        }
    }

    /**
     * Asks a team member for its proposal for its share; no answer within TEAM_QUERY_TIMEOUT counts
     * as none.
     */
    private void queryTeamMember(final Address member, TeamProposal teamProposal, final TransportCfp cfp) {
        // The first incoming message ends the query. Its content is stored only if it is a
        // Proposal; any other reply still counts the member as finished.
        final Task query = new Task(owner) {
            protected void handleIncomingMessage(Message m) {
                cancelTask();
                if (m.getContent() instanceof Proposal) createdTeam.put(member, m.getContent());
                memberReplied(cfp);
            }
        };
        Message m = Message.newInstance("QUERY-REF", owner.getAddress(), member);
        m.setProtocol("QUERY");
        m.setContent(teamProposal);
        try {
            query.sendMessage(m);
            // The isCancelled check keeps the timeout from counting a member whose reply already
            // cancelled the query, so that member is not counted twice.
            owner.scheduleEvent(new Runnable() {
                public void run() {
                    if (query.isCancelled()) return;
                    query.cancelTask();
                    memberReplied(cfp);
                }
            }, TEAM_QUERY_TIMEOUT);
        } catch (InvisibleContainerException e) {
            // An unreachable member is counted at once, with no proposal.
            query.cancelTask();
            memberReplied(cfp);
        }
    }

    /**
     * The equality test fires the merge once, on the reply that completes the count. With a team
     * of three, the third call to this method triggers the merge.
     */
    private void memberReplied(TransportCfp cfp) {
        replied++;
        if (replied == totalReplies) {
            evaluateTeamProposal(cfp, createdTeam);
        }
    }

    /**
     * Merges the proposals of the team members into one proposal and sends it, starts
     * subcontracting or refuses.
     */
    protected void evaluateTeamProposal(TransportCfp cfp, Map createdTeam) {
        Proposal prpl;

        // Null when the owner did not propose or is not on the team.
        Proposal myProposal = (Proposal) createdTeam.get(owner.getAddress());

        prpl = new Proposal();
        prpl.setRequestid(cfp.getRequestid());

        prpl.setProposalTime(owner.getTime());
        // The merged price starts at 10 and adds each member's price: members asking 30 and 45
        // give 85. The proposal time starts at the owner's current time and becomes the latest
        // member time.
        prpl.setTotalPrice(10);

        Iterator iter = createdTeam.keySet().iterator();
        Address member;
        // summary down
        while (iter.hasNext()) {
            member = (Address) iter.next();
            Proposal memberProposal = (Proposal) createdTeam.get(member);
            if (null == memberProposal) { // owner decide not to send proposal
                continue;
            }
            prpl.setProposalTime(Math.max(prpl.getProposalTime(), memberProposal.getProposalTime()));
            prpl.setTotalPrice(prpl.getTotalPrice() + memberProposal.getTotalPrice());
        }

        // For each CFP batch, a member's reported coverage is scaled by the part of the batch it
        // was asked to carry.
        double sumCovered = 0;
        double sumToCover = 0;
        Iterator iter1 = cfp.getTransportBatch().iterator();

        TransportBatch item;

        while (iter1.hasNext()) {
            item = (TransportBatch) iter1.next();
            ItemCoverage itemCoverage = new ItemCoverage();
            itemCoverage.setItemid(item.getBatchid());
            double covered = 0;
            iter = createdTeam.keySet().iterator();
            while (iter.hasNext()) {
                member = (Address) iter.next();
                Proposal memberProposal = (Proposal) createdTeam.get(member);
                TransportCfp memberCfp = (TransportCfp) proposedTeam.get(member);
                if (null == memberProposal) {
                    continue;
                }
                Iterator it = memberProposal.getItemCoverage().iterator();
                ItemCoverage mic;
                while (it.hasNext()) {
                    mic = (ItemCoverage) it.next();
                    if (mic.getItemid() == item.getBatchid()) {
                        Iterator iter2 = memberCfp.getTransportBatch().iterator();
                        TransportBatch memberBatch;
                        while (iter2.hasNext()) {
                            memberBatch = (TransportBatch) iter2.next();
                            if (memberBatch.getBatchid() == item.getBatchid()) {
                                // For example, a batch of 100 where member A was given 60 and
                                // reports coverage 1.0, and member B was given 40 and reports 0.5,
                                // gives 0.6 + 0.2 = 0.8.
                                covered += mic.getCoverage() * memberBatch.getCount() / item.getCount();
                                break;
                            }
                        }
                        break; // found proposed coverage
                    }
                }
            }
            // Capped so that overlapping member shares cannot report more than full coverage.
            covered = Math.min(covered, 1.0);
            sumToCover += item.getCount();
            sumCovered += covered * item.getCount();

            if (0 != item.getCount()) {
                itemCoverage.setCoverage(covered);
            } else { // 0 cargo fully covered :)
                itemCoverage.setCoverage(1.0);
            }
            prpl.getItemCoverage().add(itemCoverage);
        }

        // A count-weighted average of the per-item coverages just added to prpl, used only to
        // decide on subcontracting.
        double totalCoverage = calculateTotalCoverage(cfp, prpl);
        if (owner.subcontractAllowed && isCfpFromLocation() && totalCoverage < SUFFICIENT_COVERAGE) {
            Collection subcontractParticipants = getPossibleOtherAlliancesParticipants();
            // The community filters the candidate list before it is checked for emptiness; if
            // nobody remains, the task falls back to sending or refusing below.
            subcontractParticipants = owner.community.removeAgentsFromSameCoalition(subcontractParticipants);
            if (!subcontractParticipants.isEmpty()) {
                subcontractTask = new CNPTransportSubcontractTask(owner, this, subcontractParticipants, prpl, cfp,
                        10000, myTeamProposal, myProposal);
                // From here the subcontracting task owns the reply. This task sends neither a
                // proposal nor a refuse at this point.
                return;
            }
        }

        // A proposal goes out if any cargo is covered at all, even partly. Only a CFP with cargo
        // but zero coverage is refused.
        if (sumCovered > 0 || 0 == sumToCover) // if cfp has no items, its replied with empty proposal
        {
            // Published in a fixed order: merged proposal, CFP, leader name, the leader's own
            // proposal and the team proposal.
            List data = new LinkedList();
            data.add(prpl);
            data.add(cfp);
            data.add(owner.getName());
            data.add(myProposal);
            data.add(myTeamProposal);

            owner.gisShell.submitTopic("TEAM_LEADER_PROPOSAL", data);
            sendProposal(prpl);
        } else { // coverage is too low
            sendRefuse();
        }

    }

    /**
     * In case that the proposal is accepted by requester, coallition is formed. Request to create
     * coalition are send to every selected participant.
     */
    protected void proposalAccepted(Message acceptMessage) {
        // The subcontracting task, if one was started, is told that the location accepted.
        if (owner.subcontractAllowed && subcontractTask != null) {
            subcontractTask.proposalAcceptedByLocation();
        }
        TransportCfp cfp;
        if (transportCfpField == null) {
            cfp = (TransportCfp) cfpMessage.getContent();
        } else
            cfp = transportCfpField;

        // Only members present in createdTeam, those that actually proposed, become coalition
        // members.
        List members = new LinkedList();
        Iterator j = createdTeam.keySet().iterator();

        while (j.hasNext()) {
            members.add(((Address) j.next()).getName());
        }

        CoalitionDescription cd = new CoalitionDescription();
        cd.setCoalitionLeader(owner.getName());
        cd.getCoalitionMember().addAll(members);

        cd.setTaskDegree("DEGREE ***");
        cd.setTaskDisaster("DISASTER ***");
        cd.setTaskLocation("LOCATION ***");
        cd.setTaskName(cfp.getRequestid() + "'s coalition");

        List coalitionData = new LinkedList();
        coalitionData.add(cfp.getRequestid());
        coalitionData.add(cd);

        // NEW_COALITION carries [request id, description]; BEST_LEADER carries [CFP, leader name].
        gisShell.submitTopic("NEW_COALITION", coalitionData);

        List data = new LinkedList();
        data.add(cfp);

        data.add(owner.getName());
        gisShell.submitTopic("BEST_LEADER", data);

        // Coalition knowledge for this request, filled below with each member that a request
        // reached.
        AcrossCoalitionLeaderKnowledge ckn = new AcrossCoalitionLeaderKnowledge(cfp, (Proposal) this.submitedProposal,
                CoalitionKnowledge.Strategy.FLAT, owner.community);

        // message to owner also (if self is not member)
        Iterator i = createdTeam.keySet().iterator();
        // The member list sent in every request always contains the leader, even when the leader
        // has no share of its own.
        List teamMembers = new LinkedList();
        teamMembers.addAll(createdTeam.keySet());
        if (!teamMembers.contains(owner.getAddress()))
            teamMembers.add(owner.getAddress());
        Address address;
        boolean leaderExec = false;

        // Each member in createdTeam gets a TransportRequest pairing its own proposal with the
        // sub-CFP it was assigned in proposedTeam.
        while (i.hasNext()) {
            address = (Address) i.next();
            TransportRequest tr = new TransportRequest();
            tr.setProposal((Proposal) createdTeam.get(address));
            TransportCfp transportCfp = (TransportCfp) proposedTeam.get(address);
            tr.setTransportCfp(transportCfp);
            tr.setTeamLeader(owner.getAddress());
            tr.getTeamMember().addAll(teamMembers);
            Message requestMsg = Message.newInstance("REQUEST", owner.getAddress(), address);
            requestMsg.setProtocol("REQUEST");
            requestMsg.setContent(tr);
            try {
                owner.sendMessage(requestMsg);
                // A member is recorded only after its request was sent; an unreachable member is
                // skipped silently.
                ckn.appendMember(owner.community.getAgent(address.getName()), tr);
                if (address == owner.getAddress())
                    leaderExec = true;
            } catch (InvisibleContainerException ex) {
                // agent can be removed
            }
        }
        // The coalition is stored under the request id only when at least one member was recorded
        // or the leader sent a request to itself.
        if (ckn.getAllMembersCount() > 0 || leaderExec) {
            owner.community.appendCoalition(cfp.getRequestid(), ckn);
            try {
                // Appends one line per accepted coalition to logs/<agent name>, e.g. "leader of R1
                // time: 500 count: 3". The count includes the leader, and any I/O failure is
                // ignored.
                FileOutputStream out = new FileOutputStream(coalitionPath + owner.getName(), true);
                PrintStream p = new PrintStream(out);
                ckn.getAllMembersCount();
                p.println("leader of " + coalitionData.get(0) + " time: " + owner.getTime() + " count: "
                        + teamMembers.size());
                p.close();
            } catch (Exception e) {

            }

            if (owner.isRenegade && !leaderExec) {
                List bdata = new LinkedList();
                bdata.add(cfp.getRequestid());
            }

        }
        try {
            // Closes the CNP conversation and ends this task whether or not a coalition was
            // recorded.
            sendDone(null);
        } catch (InvisibleContainerException e) {
        }
        cancelTask();
    }

    /**
     * The method is called in case that the proposal is refused.
     */
    protected void proposalRefused(Message refuseMessage) {
        // Only the subcontracting task reacts to a refusal; this task keeps its state.
        if (owner.subcontractAllowed && subcontractTask != null) {
            subcontractTask.proposalRefusedByLocation();
        }
    }

    /**
     * Returns addresses of the alliance members together with the owner.
     */
    protected List getTeamMembersFromAlliance(AllianceKnowledge alliance) {
        // The owner is always appended, so with no alliance knowledge the list holds just the
        // owner.
        List availableMembers;
        if (alliance != null) {
            availableMembers = new ArrayList(alliance.getAllAgentsAddress(owner.getAddress()));
        } else
            availableMembers = new LinkedList();
        availableMembers.add(owner.getAddress());
        return availableMembers;
    }

    /**
     * Selects alliance members for the cfp and maps each of them to the part of the cfp it should carry.
     */
    protected Map getPossibleTeam(TransportCfp cfp) {

        // The resources needed to carry the whole CFP (factor 1.0), used to rate each candidate.
        Collection requestedResources = TransporterUtils.getRequestedResources(cfp, 1.0);

        // Sorted by AgentQuality.compareTo, so candidates are visited in ascending quality.
        // Entries with equal quality and equal address text collapse into one.
        SortedSet usableAlliMembers = new TreeSet();

        AllianceKnowledge alliance = owner.community.getAlliance(owner.myAlliance); // alliance can be empty
        List availableMembers = getTeamMembersFromAlliance(alliance);
        Iterator iter = availableMembers.iterator();
        Address alliMember;
        while (iter.hasNext()) {
            alliMember = (Address) iter.next();

            if (!owner.restrictionsChecker.acceptTeamMember(alliMember))
                continue;

            // Candidates rated zero or below, or rejected by the restrictions checker, are never
            // considered.
            double alliMemberQuality = 0;
            alliMemberQuality = owner.getCoalitionMemberQuality(cfp, requestedResources, alliMember);
            if (0 < alliMemberQuality) {
                CNPTransportBidAnswer.AgentQuality aq = new CNPTransportBidAnswer.AgentQuality(alliMember,
                        alliMemberQuality);
                usableAlliMembers.add(aq);
            }
        }

        Map foundTeam = new HashMap();
        // A separate list of batches that decreaseRequestedResources shrinks as members take
        // cargo, leaving the CFP's own batch list untouched.
        List unsatisfiedCfpBatches = new LinkedList();
        TransportBatch tb;
        Iterator ci = cfp.getTransportBatch().iterator();
        while (ci.hasNext()) {
            tb = (TransportBatch) ci.next();
            unsatisfiedCfpBatches.add(ListBatchTools.copyTransportBatch(tb));
        }

        Iterator iter1 = usableAlliMembers.iterator();
        AgentQuality aQ;
        Address agent;
        while (iter1.hasNext()) {
            aQ = (CNPTransportBidAnswer.AgentQuality) iter1.next();
            agent = aQ.address;
            // Each candidate takes what it can of the remaining cargo. A candidate that takes
            // nothing gets no entry, so the map holds only members with a non-empty share.
            List reqBatches = decreaseRequestedResources(cfp, requestedResources, unsatisfiedCfpBatches, agent);
            if (reqBatches.size() > 0) {
                TransportCfp requested = new TransportCfp();
                requested.setRequestTime(cfp.getRequestTime());
                requested.setRequestid(cfp.getRequestid());
                requested.getTransportBatch().addAll(reqBatches);
                foundTeam.put(agent, requested);
            }
            // Allocation stops as soon as every batch is fully assigned; any remaining candidates
            // are left out.
            if (unsatisfiedCfpBatches.isEmpty() || unsatisfiedCfpBatches.isEmpty()) {
                break;
            }
        }
        return foundTeam;
    }

    public void log(String text) {
        // Writes only for an owner named "anttransporter" (case ignored), at warning level.
        if ("anttransporter".equalsIgnoreCase(owner.getName())) {
            owner.getLogger().warning(text);
        }
    }

    /**
     * Sums the capacities of the given resources.
     */
    private long getCapacity(Collection resourceList) {
        // Returns 0 for a null collection.
        long capacity = 0;
        if (null != resourceList) {
            Iterator iter = resourceList.iterator();
            Resource resource;
            while (iter.hasNext()) {
                resource = (Resource) iter.next();
                capacity += resource.getCapacity();
            }
            return capacity;
        }
        return capacity;
    }

    /**
     *
     * @param cfp
     * @param requestedResources
     * @param unsatisfiedCfpBatches
     * @param agent
     * @return List of batches the agent can carry. The carried amounts are removed from
     * unsatisfiedCfpBatches.
     */
    protected List decreaseRequestedResources(TransportCfp cfp, Collection requestedResources,
                                              List unsatisfiedCfpBatches, Address agent) {
        List usedResources = new ArrayList(cfp.getTransportBatch().size());
        // A cargo-type-to-Resource map whose capacities are set to this agent's own resources for
        // each requested type with positive capacity.
        Map agentResources = GoodsConstants.getCargoTypesResourceMap();

        Iterator iter = requestedResources.iterator();
        Resource resource;
        while (iter.hasNext()) {
            resource = (Resource) iter.next();
            if (0 < resource.getCapacity()) {
                long capacity = owner.getAgentResource(agent, resource.getType());
                if (0 < capacity) {
                    Resource res = (Resource) agentResources.get(resource.getType());
                    res.setCapacity(capacity);
                }
            }
        }
        Iterator it = unsatisfiedCfpBatches.iterator();
        TransportBatch tb;
        long rescapacity;
        while (it.hasNext()) {
            tb = (TransportBatch) it.next();
            // The batch's commodity name is resolved to a cargo type to find the agent's remaining
            // capacity for it.
            rescapacity = ((Resource) agentResources.get(GoodsConstants.resolveType(tb.getComodityName())))
                    .getCapacity();
            if (0 < rescapacity) {
                // The threshold uses integer division. For a batch of 100 it is 5, so a usable
                // capacity of 30 is taken: 30 goes to the agent, 70 remains in the batch, and the
                // type's capacity drops to 0.
                long usableCapacity = Math.min(rescapacity, tb.getCount());
                // skip contributions of no more than a twentieth of the batch
                if (usableCapacity > tb.getCount() / 20) {
                    usedResources.add(ListBatchTools.copyTransportBatch(tb, usableCapacity));
                    tb.setCount(tb.getCount() - usableCapacity);
                    // A batch that reaches zero is removed, so later agents no longer see it. The
                    // capacity is reduced afterwards so that further batches of the same type see
                    // only what is left.
                    if (0 == tb.getCount())
                        it.remove();
                    ((Resource) agentResources.get(GoodsConstants.resolveType(tb.getComodityName())))
                            .setCapacity(rescapacity - usableCapacity);
                }
            }
        }

        return usedResources;
    }


    /**
     * Weights each batch's coverage by its count. Batches of 100 at 0.8 and 50 at 1.0 give (80 +
     * 50) / 150 ≈ 0.87. A batch with no matching coverage entry adds nothing to the sum but still
     * counts in the total.
     */
    private double calculateTotalCoverage(TransportCfp cfp, Proposal prpl) {
        double totalCoverage = 0;
        ListIterator i = cfp.getTransportBatch().listIterator();
        TransportBatch tb;
        ItemCoverage ic;
        long total = 0;
        while (i.hasNext()) {
            tb = (TransportBatch) i.next();
            total += tb.getCount();
            Iterator it = prpl.getItemCoverage().iterator();
            while (it.hasNext()) {
                ic = (ItemCoverage) it.next();
                if (ic.getItemid() == tb.getBatchid()) {
                    totalCoverage += tb.getCount() * ic.getCoverage();
                    break;
                }
            }

        }
        // A CFP with no cargo in total counts as fully covered.
        if (0 != total) {
            totalCoverage = totalCoverage / total;
        } else { // 0 cargo fully covered :)
            totalCoverage = 1.0;
        }
        return totalCoverage;
    }

    /**
     * This method retures list of participants from different alliances
     *
     * @return List
     */
    private List getPossibleOtherAlliancesParticipants() {
        // With no knowledge of the transporter service there are no candidates.
        ServiceKnowledge servKnow = owner.community.getService(TransporterAgent.TYPE);

        if (servKnow == null)
            return new LinkedList();

        List possibleParticipants = new LinkedList();
        Iterator i = servKnow.getAllAccessibleAgents(owner.getAddress()).iterator();
        AgentKnowledge aki;
        AllianceKnowledge alliance;
        while (i.hasNext()) {
            aki = (AgentKnowledge) i.next();
            if (aki.address == null)
                continue;
            // Agents are kept only if they have an address, pass the restrictions checker, and do
            // not appear, by address equality, among the members of the owner's alliance.
            if (!owner.restrictionsChecker.acceptTeamMember(aki.address))
                continue;
            alliance = owner.community.getAlliance(owner.myAlliance);

            boolean isMemberOfMyAlli = false;
            if (alliance != null) {
                Iterator ii = alliance.getAllMembers().iterator();
                while (ii.hasNext()) {
                    AgentKnowledge akii = (AgentKnowledge) ii.next();
                    if (akii.address.equals(aki.address)) {
                        isMemberOfMyAlli = true;
                        break;
                    }
                }
            }
            if (!isMemberOfMyAlli)
                possibleParticipants.add(aki.address);
        }
        return possibleParticipants;
    }

    /**
     * Package-visible way to send a proposal on this task's conversation. The subcontracting task
     * receives this object when it is created.
     */
    void sendMergedProposal(Proposal mergedProposal) {
        sendProposal(mergedProposal);
    }

    /**
     * utility class
     *
     *
     */
    protected class AgentQuality implements Comparable {
        /**
         * Pairs a candidate address with its coalition quality so that candidates can be ordered
         * in a TreeSet.
         */
        Address address;
        double quality;

        public AgentQuality(Address address, double quality) {
            this.address = address;
            this.quality = quality;
        }

        /**
         * Orders by quality. Equal qualities fall back to address string order.
         */
        public int compareTo(Object o) {
            // A positive result when this quality is higher, so 0.3 sorts before 0.7. Equal
            // qualities are ordered by the text of the address.
            double qDif = quality - ((CNPTransportBidAnswer.AgentQuality) o).quality;
            if (qDif == 0) {
                return address.toString().compareTo(((CNPTransportBidAnswer.AgentQuality) o).address.toString());
            }
            return qDif > 0 ? 1 : -1;
        }

        /**
         * Matches compareTo: true only for equal quality and equal address text.
         */
        public boolean equals(Object o) {
            double qDif = quality - ((CNPTransportBidAnswer.AgentQuality) o).quality;
            if (qDif == 0) {
                return address.toString().equals(((CNPTransportBidAnswer.AgentQuality) o).address.toString());
            }
            return false;
        }

        /**
         * Quality scaled by 10000 and truncated, plus the address hash; 0.25 contributes 2500.
         */
        public int hashCode() {
            return (int) (quality * 10000) + address.hashCode();
        }
    }

    /**
     * Splits the request id on "-": "A-B" gives two parts and returns true, while "A-B-C" gives
     * three and returns false.
     */
    private boolean isCfpFromLocation() {
        // Other content goes on to prepareProposal, which answers it with not-understood.
        if (!(cfpMessage.getContent() instanceof TransportCfp)) return true;
        String requestId = ((TransportCfp) cfpMessage.getContent()).getRequestid();
        return requestId.split("-").length <= 2;
    }
}
