/*
 * Runs location and transporter agents in a LogisticsWorld. The tests check that an order of 80
 * wheat, more than one transporter's capacity of 50, is still delivered, either by two members of
 * one alliance or by transporters of two alliances. They also check that an alliance takes in a
 * candidate and later expels it after a vote on trust. Tests wait with await until agents know
 * each other, queue work with addEvent and read state through on(agent, ...). Each test shuts its
 * world down in finally and has a 60-second timeout.
 */
package across.agents.transporter;

import static across.agents.LogisticsWorld.await;
import static across.agents.LogisticsWorld.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import across.agents.LogisticsWorld;
import across.agents.location.LocationAgent;
import across.util.skn.AgentKnowledge;

import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.ontology.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Transporters bid as alliance teams or with subcontractors, and alliances take in and kick out members. */
public class TransporterAgentTest {

    /** Buys 80 wheat (more than one transporter's capacity of 50) and waits for its delivery. */
    private static void deliver80(LogisticsWorld w, LocationAgent seller, LocationAgent buyer) throws Exception {
        // Waits until the buyer knows a Location service and the seller's Transporter service
        // counts two members, so both transporters can take part. The method returns once the
        // buyer holds all 80.
        await(() -> on(buyer, () -> buyer.community.getService("Location") != null));
        await(() -> on(seller, () -> seller.community.getService("Transporter").getAllMembersCount() == 2));
        buyer.addEvent(buyer::buyGoods);
        await(() -> on(buyer, () -> buyer.books.getGoodsPrivateComodity("wheat") != null
                && buyer.books.getGoodsPrivateComodity("wheat").getCount() == 80));
    }

    /**
     * True once t has recorded a bulk capacity of 50 for other, which is the capacity every test
     * gives its transporters.
     */
    private static boolean knowsCapacity(TransporterAgent t, TransporterAgent other) throws Exception {
        return on(t, () -> t.getAgentResource(other.getAddress(), "bulk") == 50);
    }

    @Test(timeout = 60000)
    public void twoMemberTeamCarriesWhatNoneAloneCan() throws Exception {
        LogisticsWorld w = new LogisticsWorld();
        try {
            LocationAgent seller = w.location("Sel", "STOCK_wheat=100");
            LocationAgent buyer = w.location("Buy", "DEMAND_wheat=80");
            // Both transporters join North. Delivery starts only after each has recorded the
            // other's capacity, so 50 + 50 = 100 is known to cover the 80.
            TransporterAgent t1 = w.transporter("TrA", "North", 50, false, "Sel");
            TransporterAgent t2 = w.transporter("TrB", "North", 50, false, "Buy");
            await(() -> knowsCapacity(t1, t2) && knowsCapacity(t2, t1));
            deliver80(w, seller, buyer);
        } finally {
            w.shutdown();
        }
    }

    @Test(timeout = 60000)
    public void subcontractorOfAnotherAllianceCarriesTheRest() throws Exception {
        LogisticsWorld w = new LogisticsWorld();
        try {
            LocationAgent seller = w.location("Sel", "STOCK_wheat=100");
            LocationAgent buyer = w.location("Buy", "DEMAND_wheat=80");
            // The two transporters are in different alliances, North and South, with the fourth
            // flag set, so neither alliance alone holds more than 50.
            w.transporter("TrA", "North", 50, true, "Sel");
            w.transporter("TrB", "South", 50, true, "Buy");
            deliver80(w, seller, buyer);
        } finally {
            w.shutdown();
        }
    }

    @Test(timeout = 60000)
    public void candidateJoinsByVoteAndIsKickedWhenDistrusted() throws Exception {
        LogisticsWorld w = new LogisticsWorld();
        try {
            // TrA and TrB form North. TrC is created with no alliance and is expected to end up in
            // North, after which each voter counts three members.
            TransporterAgent t1 = w.transporter("TrA", "North", 50, false, null);
            TransporterAgent t2 = w.transporter("TrB", "North", 50, false, null);
            await(() -> knowsCapacity(t1, t2));
            TransporterAgent t3 = w.transporter("TrC", null, 50, false, null);
            await(() -> on(t3, () -> "North".equals(t3.myAlliance)));
            for (TransporterAgent voter : new TransporterAgent[]{t1, t2}) {
                await(() -> on(voter, () -> voter.community.getAlliance("North").getAllMembersCount() == 3));
                on(voter, () -> {
                    AgentKnowledge candidate = voter.community.getAgent(t3.getName());
                    // Six updates per voter raise its own trust with 0.9 and lower the candidate's
                    // with 0.1; afterwards TrA checks its alliance members.
                    for (int i = 0; i < 6; i++) {
                        voter.community.getOwnerAgentKnowledge().updateTrustWithNewEvent(0.9);
                        candidate.updateTrustWithNewEvent(0.1);
                    }
                    return null;
                });
            }
            t1.addEvent(t1::checkAllianceMembers);
            // Expected outcome: TrC moves to an alliance named after itself, and TrB sees North
            // back at two members. TrA no longer lists TrC, and TrB stays in North.
            await(() -> on(t3, () -> t3.myAlliance.equals(t3.getName() + "Alliance")));
            await(() -> on(t2, () -> t2.community.getAlliance("North").getAllMembersCount() == 2));
            assertFalse(on(t1, () -> t1.community.getAlliance("North").containsMember(t1.community.getAgent(t3.getName()))));
            assertEquals("North", on(t2, () -> t2.myAlliance));
        } finally {
            w.shutdown();
        }
    }

    /** A member asked to vote on a candidate it does not know votes to keep it. */
    @Test(timeout = 60000)
    public void voteOnUnknownCandidateIsAnswered() throws Exception {
        LogisticsWorld w = new LogisticsWorld();
        try {
            TransporterAgent t1 = w.transporter("TrA", "North", 50, false, null);
            TransporterAgent t2 = w.transporter("TrB", "North", 50, false, null);
            LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
            on(t1, () -> {
                // A QUERY-IF asks TrB about an address that no agent in this world owns.
                Message m = Message.newInstance("QUERY-IF", t1.getAddress(), t2.getAddress());
                m.setProtocol("QUERY");
                // The address names node Gone and agent TrGone, neither of which is created.
                m.setContent(Address.getAgentAddress("127.0.0.1", 1, w.node("Gone"), "TrGone"));
                new Task(t1) {
                    protected void handleIncomingMessage(Message r) {
                        replies.add(r.getContent());
                    }
                }.sendMessage(m);
                return null;
            });
            // The expected answer is the content "FALSE". With no reply, poll returns null after
            // 10 seconds and the assertion fails.
            assertEquals("FALSE", replies.poll(10, TimeUnit.SECONDS));
        } finally {
            w.shutdown();
        }
    }
}
