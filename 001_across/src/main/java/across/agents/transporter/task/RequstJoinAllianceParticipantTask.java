/*
 * Collects votes from this member's alliance partners on a join request. processRequest first
 * requires this member's own approval, then sends a QUERY-IF to every other member except the
 * candidate. handleIncomingMessage counts the INFORM-T/F replies. decide runs once, either when
 * every voter has answered or when the timer fires, and the decided flag prevents a second answer
 * to the candidate.
 */
package across.agents.transporter.task;

import across.agents.transporter.TransporterAgent;
import across.util.skn.AllianceKnowledge;

import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

import cyvobex.protocol.request.RequestParticipantTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An alliance member's answer to a candidate's request to join (REQUEST with the candidate's
 * Page): the members vote (QUERY-IF with the request) and a majority, this member included,
 * accepts it (INFORM-DONE); otherwise FAILURE. Missing votes count as no after
 * {@link CNPTransportBidAnswer#TEAM_QUERY_TIMEOUT}.
 */
public class RequstJoinAllianceParticipantTask extends RequestParticipantTask {
    private final TransporterAgent owner;
    private final List<Address> voters = new ArrayList<Address>();
    private int answers;
    private int yes;
    private boolean decided;

    public RequstJoinAllianceParticipantTask(TransporterAgent owner, Message request) {
        super(owner, request, false);
        this.owner = owner;
    }

    protected void processRequest(Message request) {
        if (!owner.acceptAllianceMember(request, owner.getAddress())) {
            failure(null);
            return;
        }
        // This member's own vote, already known to be yes.
        yes = 1;
        AllianceKnowledge ak = owner.community.getAlliance(owner.myAlliance);
        if (ak != null) voters.addAll(ak.getAllAgentsAddress(owner.getAddress()));
        // The candidate never votes on itself.
        voters.remove(request.getSender());
        for (Address v : new ArrayList<Address>(voters)) {
            Message q = Message.newInstance("QUERY-IF", owner.getAddress(), v);
            q.setProtocol("QUERY");
            q.setContent(request);
            try {
                sendMessage(q);
            } catch (InvisibleContainerException e) {
                // Unreachable members are dropped, so they do not enlarge the total that a
                // majority is measured against.
                voters.remove(v);
            }
        }
        if (voters.isEmpty()) decide();
        else owner.scheduleEvent(new Runnable() {
            public void run() {
                decide();
            }
        }, CNPTransportBidAnswer.TEAM_QUERY_TIMEOUT);
    }

    protected void handleIncomingMessage(Message m) {
        // Other performatives are ignored. Only the exact string "TRUE" counts as a yes.
        if (!"INFORM-T/F".equalsIgnoreCase(m.getPerformative())) return;
        answers++;
        if ("TRUE".equals(m.getContent())) yes++;
        if (answers == voters.size()) decide();
    }

    private void decide() {
        if (decided) return;
        decided = true;
        // There are voters.size() + 1 members in all, this one included. With 4 voters, 3 yes
        // votes pass (6 > 5). With 3 voters, a 2-2 tie fails (4 is not > 4).
        if (2 * yes > voters.size() + 1) informDone();
        else failure(null);
    }
}
