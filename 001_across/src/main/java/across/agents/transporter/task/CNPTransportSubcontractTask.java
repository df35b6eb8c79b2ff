/*
 * The constructor works out what the team leaves uncovered, sends that remainder as a CFP to every
 * participant, and starts a timer of msec. handleIncomingMessage gathers the answers. evaluate
 * runs once, on the last answer or on the timer, whichever comes first; the evaluated flag stops
 * the other from repeating it. It picks the best offer, merges it into the shared team proposal
 * and passes that proposal to the parent. The parent reports the location's decision through
 * proposalAcceptedByLocation or proposalRefusedByLocation, which answer the chosen subcontractor.
 */
package across.agents.transporter.task;

import across.agents.transporter.TransporterAgent;
import across.data.ItemCoverage;
import across.data.Proposal;
import across.data.TeamProposal;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.util.ListBatchTools;

import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A team leader's contract net for the part of a location's CFP its own team does not cover: the
 * rest goes (id: the CFP's id, a hyphen and the leader's name) to transporters of other alliances.
 * The best subcontract proposal is merged into the team's proposal, which the parent then sends to
 * the location; the subcontractor is accepted when the location accepts, rejected otherwise.
 */
public class CNPTransportSubcontractTask extends Task {
    private final TransporterAgent owner;
    private final CNPTransportBidAnswer parent;
    private final Proposal merged;
    private final TransportCfp cfp;
    private final TransportCfp rest = new TransportCfp();
    /**
     * Only participants the CFP actually reached are listed here. Each is removed on its first
     * answer, whatever that answer is.
     */
    private final Set<Address> waitingFor = new HashSet<Address>();
    /**
     * Keeps only PROPOSE answers, keyed by sender.
     */
    private final Map<Address, Message> offers = new HashMap<Address, Message>();
    /**
     * Stays null when no offer covers anything.
     */
    private Message best;
    /**
     * Once set, any further proposals are rejected instead of being considered.
     */
    private boolean evaluated;

    public CNPTransportSubcontractTask(TransporterAgent owner, CNPTransportBidAnswer parent, Collection<Address> participants,
                                       Proposal merged, TransportCfp cfp, int msec, TeamProposal myTeamProposal, Proposal myProposal) {
        super(owner);
        this.owner = owner;
        this.parent = parent;
        this.merged = merged;
        this.cfp = cfp;
        rest.setRequestid(cfp.getRequestid() + "-" + owner.getName());
        rest.setRequestTime(cfp.getRequestTime());
        for (TransportBatch tb : cfp.getTransportBatch()) {
            // Example: count 10 covered 0.35 gives floor(3.5) = 3 covered units, so 7 are left. A
            // batch the team covers fully leaves 0, and a batch missing from the team proposal
            // leaves its whole count.
            long left = tb.getCount() - (long) Math.floor(coverage(merged, tb.getBatchid()) * tb.getCount());
            if (left > 0) rest.getTransportBatch().add(ListBatchTools.copyTransportBatch(tb, left));
        }
        for (Address a : participants) {
            Message m = Message.newInstance("CFP", owner.getAddress(), a);
            m.setProtocol("CONTRACT-NET");
            m.setContent(rest);
            try {
                sendMessage(m);
                // Added only after a successful send, so an unreachable participant is never
                // waited for.
                waitingFor.add(a);
            } catch (InvisibleContainerException e) {
                owner.logWarning("Cannot send CFP to " + a + ": " + e.getMessage());
            }
        }
        // If nobody received the CFP, the team proposal goes out unchanged at once and the task
        // ends.
        if (waitingFor.isEmpty()) evaluate();
        else owner.scheduleEvent(new Runnable() {
            public void run() {
                evaluate();
            }
        }, msec);
    }

    /**
     * Returns the first matching item's coverage fraction, or 0 if the item is absent.
     */
    private static double coverage(Proposal p, long itemid) {
        for (ItemCoverage ic : p.getItemCoverage()) {
            if (ic.getItemid() == itemid) return ic.getCoverage();
        }
        return 0;
    }

    protected void handleIncomingMessage(Message m) {
        // remove is true only for the first reply from an awaited sender before evaluation. A
        // refusal still counts as an answer.
        if (!evaluated && waitingFor.remove(m.getSender())) {
            if ("PROPOSE".equalsIgnoreCase(m.getPerformative())) offers.put(m.getSender(), m);
            if (waitingFor.isEmpty()) evaluate();
        } else if ("PROPOSE".equalsIgnoreCase(m.getPerformative())) {
            answer(m, "REJECT-PROPOSAL");
        } else if (best != null && best.getSender().equals(m.getSender())) {
            cancelTask(); // the subcontractor's INFORM-DONE or FAILURE
        }
    }

    /**
     * Merges the proposal that covers most of the rest into the team's one and has it sent.
     */
    private void evaluate() {
        if (evaluated) return;
        evaluated = true;
        // Offers are ranked by the sum of their coverage fractions, regardless of batch sizes.
        // Starting at 0 means an offer covering nothing never wins. On equal sums, the first offer
        // in HashMap iteration order is kept.
        double bestCover = 0;
        for (Message m : offers.values()) {
            double cover = 0;
            for (ItemCoverage ic : ((Proposal) m.getContent()).getItemCoverage()) cover += ic.getCoverage();
            if (cover > bestCover) {
                bestCover = cover;
                best = m;
            }
        }
        for (Message m : offers.values()) {
            if (m != best) answer(m, "REJECT-PROPOSAL");
        }
        if (best != null) {
            Proposal sub = (Proposal) best.getContent();
            merged.setTotalPrice(merged.getTotalPrice() + sub.getTotalPrice());
            for (TransportBatch tb : rest.getTransportBatch()) {
                // Example: 7 units were left of 10 and the team covered 0.35. A subcontract
                // coverage of 0.5 adds 3.5 units, so the team coverage becomes 0.35 + 3.5/10 =
                // 0.7, capped at 1.0.
                double add = coverage(sub, tb.getBatchid()) * tb.getCount();
                for (TransportBatch item : cfp.getTransportBatch()) {
                    if (item.getBatchid() != tb.getBatchid()) continue;
                    for (ItemCoverage ic : merged.getItemCoverage()) {
                        if (ic.getItemid() == item.getBatchid()) ic.setCoverage(Math.min(1.0, ic.getCoverage() + add / item.getCount()));
                    }
                }
            }
        }
        // Sent whether or not a subcontract was found.
        parent.sendMergedProposal(merged);
        // With no subcontractor there is nothing left to accept or reject, so the task ends here.
        if (best == null) cancelTask();
    }

    public void proposalAcceptedByLocation() {
        // The task keeps running until the subcontractor reports back, which then cancels it.
        if (best != null) answer(best, "ACCEPT-PROPOSAL");
        else cancelTask();
    }

    public void proposalRefusedByLocation() {
        if (best != null) answer(best, "REJECT-PROPOSAL");
        cancelTask();
    }

    private void answer(Message proposal, String performative) {
        // The reply is addressed back to the proposer; a failed send is only logged.
        Message m = proposal.getReply();
        m.setPerformative(performative);
        try {
            sendMessage(m);
        } catch (InvisibleContainerException e) {
            owner.logWarning("Cannot answer a subcontract proposal: " + e.getMessage());
        }
    }
}
