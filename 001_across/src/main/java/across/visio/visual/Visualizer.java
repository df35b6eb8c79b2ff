/*
 * Holds what the alliance window shows and applies the agent system's reports to it: agent
 * registrations, alliance memberships, location CFPs with their offers, refusals and winners,
 * transport teams with their proposals, and coalitions. Most changes are synchronized on this
 * object and end with refresh, and Screen re-reads the models under the same lock on the Swing
 * thread. Tasks are created only by newLocCFPRequest. Transport calls find their task by part 0 of
 * their layered request ids and are dropped when none matches. Location offers for an unknown
 * request are held until its CFP arrives.
 */
package across.visio.visual;

import across.data.Batch;
import across.data.CoalitionDescription;
import across.data.ItemCoverage;
import across.data.Proposal;
import across.data.RequestList;
import across.data.TeamProposal;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.visio.VisualAgent;
import across.visio.ont.AllianceDescription;
import across.visio.ont.CPlantAgentDescription;
import across.visio.ont.DFAgentDescription;

import java.awt.GraphicsEnvironment;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The model behind the alliance window of VisualAgent: the agents, the alliances (nodes whose
 * children are their member agents) and one task per location CFP, which collects the location
 * offers, refusals, the winner, the transport teams with their proposals and the coalitions. Tasks
 * are kept by the location request id, part 0 of the layered transport request ids. Every change
 * refreshes the Screen; there is no Screen when the JVM is headless.
 */
public class Visualizer {

    /**
     * One VisAgent per name, because registerAgent updates an existing entry instead of adding
     * another. Screen reads this list under this object's lock.
     */
    public List _agents = new LinkedList();
    public VisualAgent _owner;
    /**
     * VisData nodes whose children are VisAgent objects that are also held in _agents; an agent
     * sits in at most one alliance.
     */
    List _alliances = new LinkedList();
    /**
     * Root of the task tree; each VisTask added by newLocCFPRequest hangs directly below it.
     */
    VisData _tasks = new VisData("Tasks", TreeMember.ntTASKROOT);
    /**
     * Maps a location request id to its VisTask; only newLocCFPRequest adds entries.
     */
    private Map tasksById = new HashMap();
    /** Location offers that came before their CFP, by request id: lists of {Proposal, location name}. */
    private Map pendingOffers = new HashMap();
    /**
     * Null when the JVM is headless, in which case refresh does nothing.
     */
    private Screen screen;
    private boolean down = false;

    public Visualizer(VisualAgent owner) {
        _owner = owner;
        if (!GraphicsEnvironment.isHeadless()) {
            screen = new Screen(this);
        }
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Stops refreshing the screen.
     */
    public void shutdown() {
        down = true;
    }

    /**
     * Skipped when there is no screen or after shutdown; the model itself keeps changing either
     * way.
     */
    private void refresh() {
        if (screen != null && !down) {
            screen.refresh();
        }
    }

    /**
     * Linear search by exact name that returns null when nothing matches, including for a null
     * name. It is static so that coalition nodes can use it on the same agent list.
     */
    static VisAgent findAgent(List agents, String name) {
        for (Iterator i = agents.iterator(); i.hasNext();) {
            VisAgent a = (VisAgent) i.next();
            if (a.getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Unknown names are ignored, and no refresh follows.
     */
    public synchronized void setVisibility(String name, boolean visible) {
        VisAgent a = findAgent(_agents, name);
        if (a != null) {
            a.visible = visible;
        }
    }

    public synchronized void registerAgent(DFAgentDescription dfad, CPlantAgentDescription cpad) {
        // A re-registration keeps the same VisAgent object, so the alliance and coalition nodes
        // that hold it show the new description.
        VisAgent a = findAgent(_agents, dfad.getName());
        if (a == null) {
            _agents.add(new VisAgent(this, dfad, cpad));
        } else {
            a.setDescription(dfad, cpad);
        }
        refresh();
    }

    public synchronized void deregisterAgent(DFAgentDescription dfad) {
        VisAgent a = findAgent(_agents, dfad.getName());
        // The agent is removed from the list, then from every alliance, and only then are empty
        // alliances dropped, so an alliance emptied by this removal disappears in the same call.
        _agents.remove(a);
        removeFromAlliances(a);
        removeEmptyAlliances();
        refresh();
    }

    private void removeFromAlliances(VisAgent a) {
        // List.remove takes out one occurrence; newAlliance keeps each agent in at most one
        // alliance, and only once.
        for (Iterator i = _alliances.iterator(); i.hasNext();) {
            ((VisData) i.next()).getChildren().remove(a);
        }
    }

    private void removeEmptyAlliances() {
        // Removes through the iterator so the list can shrink during the walk.
        for (Iterator i = _alliances.iterator(); i.hasNext();) {
            if (((VisData) i.next()).getChildCount() == 0) {
                i.remove();
            }
        }
    }

    /**
     * Shows the alliance with those of its members that are registered agents; an agent is in one
     * alliance at most, and alliances left without members are dropped.
     */
    public synchronized void newAlliance(AllianceDescription ad) {
        // The alliance is found or added by name and its old members are cleared, so the
        // description replaces the membership instead of adding to it.
        VisData alliance = child(_alliances, ad.getName(), TreeMember.ntALLIANCE);
        alliance.getChildren().clear();
        for (Iterator i = ad.getMembers().iterator(); i.hasNext();) {
            // Names of unregistered agents are skipped.
            VisAgent a = findAgent(_agents, (String) i.next());
            if (a != null) {
                // Takes the agent out of every alliance first, this one included, so a name listed
                // twice ends up once: members [A, B, A] give [B, A].
                removeFromAlliances(a);
                alliance.getChildren().add(a);
            }
        }
        // Drops alliances emptied by these moves, and this one as well if none of its members is
        // registered.
        removeEmptyAlliances();
        refresh();
    }

    /**
     * @return part (0, 1, 2, ...) of a request id whose parts are joined by "-", or null
     */
    public String parseId(String id, int part) {
        // Example: for "17-2-5", part 0 is "17", part 2 is "5" and part 3 is null; an id without
        // "-" has only part 0, which is the whole id.
        if (id == null) {
            return null;
        }
        String[] parts = id.split("-");
        return part < parts.length ? parts[part] : null;
    }

    private VisTask task(String id) {
        // Transport ids carry the location request id as part 0, so "17-2" finds the task created
        // for request "17".
        return (VisTask) tasksById.get(parseId(id, 0));
    }

    /**
     * The VisData named name in children, added with the given type when missing.
     */
    private static VisData child(List children, String name, int type) {
        // indexOf calls equals on its argument, so the equals of VisData.Comparator decides which
        // child matches the name.
        int i = children.indexOf(new VisData.Comparator(name));
        if (i != -1) {
            return (VisData) children.get(i);
        }
        // A missing node is appended, so later calls with the same name find it.
        VisData vd = new VisData(name, type);
        children.add(vd);
        return vd;
    }

    private static VisData team(VisTask task, String leader) {
        // Each leader's team is one node under the task, created by whichever call names that
        // leader first, so the leader's proposals and the best-leader mark share it.
        return child(task.getChildren(), "Team of " + leader, TreeMember.ntTASKTRANSPORT);
    }

    private static VisData subcontractTeam(VisTask task, String initiator, String leader) {
        // A subcontract team sits inside the team of the transporter that started the subcontract.
        return child(team(task, initiator).getChildren(), "Subcontract team of " + leader, TreeMember.ntTASKTRANSPORT);
    }

    /**
     * Adds to parent a node for the proposal with a progress row per item it covers.
     */
    private static void addProposal(VisData parent, String title, Proposal proposal, TransportCfp cfp) {
        // The node is always new, so each call adds another node, even for the same proposer.
        VisData node = new VisData(title + ", price " + proposal.getTotalPrice(), TreeMember.ntTASKDATA);
        for (Iterator i = proposal.getItemCoverage().iterator(); i.hasNext();) {
            ItemCoverage ic = (ItemCoverage) i.next();
            // Label used when no batch of the CFP has this id, or when there is no CFP.
            String commodity = "item " + ic.getItemid();
            // No CFP means an empty walk; when several batches share the id, the last one names
            // the row.
            for (Iterator j = cfp == null ? new LinkedList().iterator() : cfp.getTransportBatch().iterator(); j.hasNext();) {
                TransportBatch tb = (TransportBatch) j.next();
                if (tb.getBatchid() == ic.getItemid()) {
                    commodity = tb.getComodityName();
                }
            }
            // The coverage times 100, cut toward zero: 0.756 gives "75%" and a progress value of
            // 75.
            VisData row = new VisData(commodity + " " + (int) (ic.getCoverage() * 100) + "%", TreeMember.ntTASKGOODS);
            row.setProgress((int) (ic.getCoverage() * 100));
            node.addChild(row);
        }
        parent.addChild(node);
    }

    public synchronized void addTransporLeaderProposal(Proposal proposal, String name, TransportCfp cfp, Map transportBatchesById,
            Map locationNames, Map locationBatches, Proposal myProposal, TeamProposal teamProposal) {
        // The proposal is placed by the CFP's request id; when no task matches, it is dropped and
        // nothing is redrawn.
        VisTask task = task(cfp.getRequestid());
        if (task != null) {
            addProposal(team(task, name), "Team proposal", proposal, cfp);
            refresh();
        }
    }

    public synchronized void addTransportLeaderSubcontractProposal(Proposal proposal, String name, String transporterInitiator,
            TransportCfp cfp, Map transportBatchesById, Map locationNames, Map locationBatches, Proposal myProposal,
            TeamProposal teamProposal) {
        VisTask task = task(cfp.getRequestid());
        if (task != null) {
            // Same as a leader proposal, but placed under the subcontract team inside the
            // initiator's team.
            addProposal(subcontractTeam(task, transporterInitiator, name), "Team proposal", proposal, cfp);
            refresh();
        }
    }

    public synchronized void addTeamMemberProposal(Proposal proposal, String proposer, String locationInitiator,
            TeamProposal teamProposal, Map locationNames, Map locationBatches) {
        // Member proposals are placed by their own request id, under the team of the leader named
        // in the team proposal.
        VisTask task = task(proposal.getRequestid());
        if (task != null) {
            addProposal(team(task, teamProposal.getTeamLeader().getName()), "Member " + proposer, proposal,
                    teamProposal.getTransportCfp());
            refresh();
        }
    }

    public synchronized void addTeamMemberSubcontractProposal(Proposal proposal, String proposer, String transporterInitiator,
            TeamProposal teamProposal, Map locationNames, Map locationBatches) {
        VisTask task = task(proposal.getRequestid());
        if (task != null) {
            addProposal(subcontractTeam(task, transporterInitiator, teamProposal.getTeamLeader().getName()),
                    "Member " + proposer, proposal, teamProposal.getTransportCfp());
            refresh();
        }
    }

    public synchronized void setBestLeader(TransportCfp cfp, String name, String locationInitiator, Map locationNames) {
        VisTask task = task(cfp.getRequestid());
        if (task != null) {
            // Marks the leader's team through its node type, creating the team node if that leader
            // has not proposed yet.
            team(task, name).setType(TreeMember.ntTASKBESTLEADER);
            refresh();
        }
    }

    public synchronized void setBestSubcontractLeader(TransportCfp cfp, String name, String transporterInitiator, Map locationNames) {
        VisTask task = task(cfp.getRequestid());
        if (task != null) {
            subcontractTeam(task, transporterInitiator, name).setType(TreeMember.ntTASKBESTLEADER);
            refresh();
        }
    }

    /**
     * @return false when the task of request id0 is not known yet
     */
    public synchronized boolean newCoalition(CoalitionDescription cd, String locationName, String id0, String id1) {
        // id0 is used as given, not split, so it must already be the location request id; when it
        // returns false, nothing is stored.
        VisTask task = (VisTask) tasksById.get(id0);
        if (task == null) {
            return false;
        }
        task.addCoalition(cd);
        refresh();
        return true;
    }

    public synchronized void finishCoalition(String id, Map locationNames) {
        VisTask task = task(id);
        if (task != null) {
            // Adds a text leaf naming the full id below the task that is found by the id's part 0.
            task.addChild(new VisString("Coalition " + id + " finished", TreeMember.ntTASKDATA));
            refresh();
        }
    }

    /**
     * A new task for the location CFP; offers that came before it are added now.
     */
    public synchronized void newLocCFPRequest(RequestList requestList, Collection participants, String name) {
        // Builds the task from the request list, its participants and the given name, and indexes
        // it by the request id so that later reports find it.
        VisTask task = new VisTask(_agents, requestList, participants, name);
        tasksById.put(requestList.getRequestid(), task);
        _tasks.addChild(task);
        // Removed from the map, so buffered offers are replayed only once.
        List offers = (List) pendingOffers.remove(requestList.getRequestid());
        if (offers != null) {
            // Buffered offers carry no batch map, so one is built from the request list, keyed by
            // each batch id as a decimal string.
            Map batchesById = new HashMap();
            for (Iterator i = requestList.getBatch().iterator(); i.hasNext();) {
                Batch b = (Batch) i.next();
                batchesById.put(Long.toString(b.getBatchid()), b);
            }
            for (Iterator i = offers.iterator(); i.hasNext();) {
                // Each entry is {Proposal, location name}, as newLocationOffer stored it.
                Object[] offer = (Object[]) i.next();
                task.addLocationProposal((Proposal) offer[0], (String) offer[1], batchesById);
            }
        }
        refresh();
    }

    public synchronized void newLocationOffer(Proposal proposal, String locationName, Map batchesById, String initiatorName) {
        // Offers are looked up by the full request id, not by its part 0.
        VisTask task = (VisTask) tasksById.get(proposal.getRequestid());
        if (task == null) {
            List offers = (List) pendingOffers.get(proposal.getRequestid());
            if (offers == null) {
                // The list for a request is created at its first early offer; later offers are
                // appended, which keeps arrival order.
                pendingOffers.put(proposal.getRequestid(), offers = new LinkedList());
            }
            offers.add(new Object[] {proposal, locationName});
            // Nothing visible changed, so there is no refresh.
            return;
        }
        task.addLocationProposal(proposal, locationName, batchesById);
        refresh();
    }

    /**
     * @return false when the CFP of the request has not been seen yet
     */
    public synchronized boolean bestLocationOffer(String name, Proposal proposal, String initiatorName) {
        VisTask task = (VisTask) tasksById.get(proposal.getRequestid());
        // A winner for an unknown request is not buffered; returning false tells the caller it was
        // dropped.
        if (task == null) {
            return false;
        }
        // The winner is shown as a text leaf of the best-leader type below the task.
        task.addChild(new VisString("Winner: " + name, TreeMember.ntTASKBESTLEADER));
        refresh();
        return true;
    }

    public synchronized void locationRefused(String location, String requestId, String initiatorName) {
        // Refusals for unknown requests are ignored, as are acceptances in the next method.
        VisTask task = (VisTask) tasksById.get(requestId);
        if (task != null) {
            task.addRefusedLocation(location);
            refresh();
        }
    }

    public synchronized void acceptationReceived(String location, String requestId, String initiatorName) {
        VisTask task = (VisTask) tasksById.get(requestId);
        if (task != null) {
            task.addLocationReceivedAcceptation(location);
            refresh();
        }
    }
}
