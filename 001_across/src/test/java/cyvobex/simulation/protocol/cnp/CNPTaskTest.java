/*
 * Runs a contract-net exchange between ProtocolTestAgent instances and checks which events it
 * produces. participate gives a participant an idle handler that starts a CNPParticipantTask for
 * each CFP and proposes a fixed offer. initiate queues a CNPInitiatorTask on the initiator that
 * sends the CFP to the participants' addresses and accepts the lowest offer. Both sides record
 * their outcomes as strings in the shared events queue, and next reads them back with a bounded
 * wait per item. Each test shuts down the initiator's container in finally.
 */
package cyvobex.simulation.protocol.cnp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import cyvobex.protocol.ProtocolTestAgent;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

public class CNPTaskTest {

    /**
     * Callbacks of both sides add to this queue from the agents' threads, and the test thread
     * blocks on it, which is why it is a blocking queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Test(timeout = 20000)
    public void betterOfferAcceptedOtherRejected() throws Exception {
        ProtocolTestAgent[] a = ProtocolTestAgent.start("cnp", "initiator", "near", "far");
        try {
            participate(a[1], 3.0, 5000);
            participate(a[2], 5.0, 5000);
            initiate(a[0], 5000, a[1], a[2]);
            // This is compared as a set because the two replies and the done message come from
            // different agents. The offers entry is already sorted, since evaluateReplies collects
            // the names in a TreeSet.
            assertEquals(new HashSet<String>(Arrays.asList("offers [far, near]", "far: rejected", "near: accepted",
                    "INFORM-DONE near")), new HashSet<String>(next(4)));
        } finally {
            a[0].getContainer().shutdown();
        }
    }

    @Test(timeout = 20000)
    public void silentParticipantEndsCollectingByTimeout() throws Exception {
        ProtocolTestAgent[] a = ProtocolTestAgent.start("cnp-timeout", "initiator", "quick", "silent");
        try {
            participate(a[1], 1.0, 200);
            // The silent agent gets no handler and never proposes, so collecting runs the full 600
            // ms. Quick's own 200 ms wait for an answer ends first, so "quick: timeout" comes
            // before "offers [quick]". Quick has cancelled its task by then, so the accept goes
            // unanswered and the initiator ends with "accept timeout".
            initiate(a[0], 600, a[1], a[2]);
            assertEquals(Arrays.asList("quick: timeout", "offers [quick]", "accept timeout"), next(3));
        } finally {
            a[0].getContainer().shutdown();
        }
    }

    private List<String> next(int n) throws InterruptedException {
        List<String> l = new ArrayList<String>();
        while (l.size() < n) {
            // poll gives null after 5 s, so a missing event shows up as null in the list and fails
            // the assertion instead of blocking. The loop always returns exactly n entries.
            l.add(events.poll(5, TimeUnit.SECONDS));
        }
        return l;
    }

    private void participate(final ProtocolTestAgent p, final double offer, final int timeout) {
        // Only a CFP starts a participant task; the handler ignores every other performative.
        p.idle = m -> {
            if ("CFP".equals(m.getPerformative())) {
                new CNPParticipantTask(p, timeout, m) {
                    protected void prepareProposal() {
                        sendProposal(offer);
                    }

                    protected void proposalAccepted(Message accept) {
                        events.add(p.getName() + ": accepted");
                        try {
                            sendDone(p.getName());
                        } catch (InvisibleContainerException e) {
                            events.add(e.toString());
                        }
                    }

                    protected void proposalRefused(Message reject) {
                        events.add(p.getName() + ": rejected");
                    }

                    protected void timeout() {
                        events.add(p.getName() + ": timeout");
                        // Ending the task here means a later accept is never answered.
                        cancelTask();
                    }
                };
            }
        };
    }

    /** Sends the CFP; the lowest offer is accepted. */
    private void initiate(final ProtocolTestAgent i, final int timeout, ProtocolTestAgent... participants) {
        final List<Address> to = new ArrayList<Address>();
        for (ProtocolTestAgent p : participants) {
            to.add(p.getAddress());
        }
        i.addEvent(() -> new CNPInitiatorTask(i, to, "accident", timeout, "SCHEDULE_EMERGENCY_DRIVER") {
            protected List<Address> evaluateReplies() {
                Address best = null;
                TreeSet<String> names = new TreeSet<String>();
                for (Message m : receivedOffers.values()) {
                    names.add(m.getSender().getName());
                    // Keeps the sender with the smallest Double content. For offers 3.0 from near
                    // and 5.0 from far, near is chosen.
                    if (best == null || (Double) m.getContent() < (Double) receivedOffers.get(best).getContent()) {
                        best = m.getSender();
                    }
                }
                events.add("offers " + names);
                return Collections.singletonList(best);
            }

            protected boolean evaluateAcceptReply(Message m) {
                // The done message sent by the accepted participant shows up here, for example as
                // "INFORM-DONE near".
                events.add(m.getPerformative() + " " + m.getContent());
                return true;
            }

            protected void evaluateAcceptTimeout() {
                events.add("accept timeout");
            }
        });
    }
}
