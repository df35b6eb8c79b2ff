/*
 * Tests of CommunityKnowledge built around an anonymous Agent whose address is "owner". Before
 * each test, agents t1 and t2 are registered as Transporter in container c1. The tests cover trust
 * decisions from samples, coalition membership with trust reports sent to listeners, leaving and
 * rejoining an alliance together with the providers visible to a member, and moving an agent to
 * another container when it registers again.
 */
package across.util.skn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import across.data.Batch;
import across.data.Proposal;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.data.TransportRequest;
import across.data.trust.AgentTrustfulness;
import across.data.trust.Trustfulness;
import across.util.skn.AgentKnowledge.TrustDecision;
import across.util.skn.listeners.TrustReputationListener;

import lormero.container.agent.Agent;
import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.container.transport.Address;
import lormero.ontology.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CommunityKnowledgeTest {

    private CommunityKnowledge ck;

    /**
     * Every address shares host, port 4000 and container c1 and differs only by agent name. Equal
     * names therefore give equal addresses, which the list comparisons below rely on.
     */
    private static Address address(String name) {
        return Address.getAgentAddress("127.0.0.1", 4000, "c1", name);
    }

    @Before
    public void setUp() {
        // The knowledge only needs the owner's address, so message handling is left empty.
        ck = new CommunityKnowledge(new Agent() {
            protected void handleIncomingMessage(Message m) {
            }

            public Address getAddress() {
                return address("owner");
            }
        });
        // Registering through DirectoryRecord creates the AgentKnowledge entries that getAgent
        // returns later.
        for (String name : new String[] {"t1", "t2"}) {
            ck.agentRegistered(new DirectoryRecord(address(name), "c1", new String[] {"Transporter"}));
        }
    }

    /** The default trust model (sigma) answers only after five samples, gauged by the owner's events. */
    @Test
    public void trustFromSamples() {
        AgentKnowledge good = ck.getAgent("t1"), bad = ck.getAgent("t2");
        for (int i = 0; i < 5; i++) {
            // The check runs before each sample, so even after four samples the answer must still
            // be NOT_ENOUGH_DATA.
            assertEquals(TrustDecision.NOT_ENOUGH_DATA, good.isTrusted());
            // The owner's samples run 0.5, 0.55, 0.5, 0.55, 0.5. The asserts after the loop expect
            // 0.9 to be judged trusted and 0.1 distrusted against them.
            ck.getOwnerAgentKnowledge().updateTrustWithNewEvent(0.5 + 0.05 * (i % 2));
            good.updateTrustWithNewEvent(0.9);
            bad.updateTrustWithNewEvent(0.1);
        }
        // Five identical samples of 0.9 put the centre at exactly 0.9.
        assertEquals(0.9, good.getTrust().getMembershipFunctionCenter(), 1e-9);
        assertEquals(TrustDecision.TRUSTED, good.isTrusted());
        assertEquals(TrustDecision.DISTRUSTED, bad.isTrusted());
    }

    /** A coalition member is added; when all goods are delivered, its trust is updated and reported. */
    @Test
    public void coalitionUpdatesMemberTrust() {
        TransportCfp cfp = new TransportCfp();
        TransportBatch tb = new TransportBatch();
        // One batch of 10 units is the whole request that the coalition's deliveries are counted
        // against.
        tb.setCount(10);
        cfp.getTransportBatch().add(tb);
        TransportRequest tr = new TransportRequest();
        tr.setTransportCfp(cfp);
        AcrossCoalitionLeaderKnowledge leader = new AcrossCoalitionLeaderKnowledge(cfp, new Proposal(),
                CoalitionKnowledge.Strategy.FLAT, ck);
        leader.appendMember(ck.getAgent("t1"), tr);
        // Registered under "r1" so that getCoalition("r1") finds the leader later.
        ck.appendCoalition("r1", leader);
        final List<AgentTrustfulness> reported = new ArrayList<AgentTrustfulness>();
        ck.trustReputationListeners.add(new TrustReputationListener() {
            public void handleNewTrustValues(Trustfulness t) {
                reported.addAll(t.getAgentTrustfulness());
            }
        });
        List<Address> others = Arrays.asList(address("t1"), address("t2"));
        // While t1 is a coalition member it is dropped from the list, and only t2 is kept.
        assertEquals(Arrays.asList(address("t2")), ck.removeAgentsFromSameCoalition(others));
        Batch delivered = new Batch();
        // A completed delivery with a count of -6 is expected to report nothing yet.
        delivered.setCount(-6);
        ck.getCoalition("r1").transportCompleted(delivered);
        assertTrue(reported.isEmpty());
        delivered.setCount(4);
        // After the failure report of 4, exactly one trust value for t1 is expected, with an
        // average of 0.6.
        ck.getCoalition("r1").transportFailed(delivered);
        assertEquals(1, reported.size());
        assertEquals("t1", reported.get(0).getAgentName());
        assertEquals(0.6, reported.get(0).getAvg(), 1e-9);
        // Once the coalition has reported, t1 no longer counts as a fellow member, so both
        // addresses come back.
        assertEquals(others, ck.removeAgentsFromSameCoalition(others));
    }

    /** An agent leaving its alliance can join one of the same name again. */
    @Test
    public void allianceLeftAndRejoined() {
        AgentKnowledge ak = ck.getAgent("t1");
        ak.enterAlliance("a1");
        // Entering a null alliance makes the agent leave a1. The next assert expects the empty
        // alliance to be removed from the map.
        ak.enterAlliance(null);
        assertFalse(ck.alliances.containsKey("a1"));
        ak.enterAlliance("a1");
        assertTrue(ck.getAlliance("a1").containsMember(ak));
        // With t1 back in a1 and t2 in no alliance, t1 is expected to see only t2 as a Transporter
        // provider.
        assertEquals(Arrays.asList(address("t2")),
                new ArrayList<Address>(ck.getService("Transporter").getAccessibleProviders(address("t1"))));
    }

    /** A registration naming another container moves the agent there, and its de-registration keeps it there. */
    @Test
    public void registrationMovesAgentToItsNewContainer() {
        AgentKnowledge ak = ck.getAgent("t1");
        ContainerKnowledge old = ak.container;
        // The host, port and name are the same as before, but the container is c2.
        Address moved = Address.getAgentAddress("127.0.0.1", 4000, "c2", "t1");
        ck.agentRegistered(new DirectoryRecord(moved, "c2", new String[] {"Transporter"}));
        assertEquals(moved.deriveContainerAddress(), ak.container.address);
        assertFalse(old.agents.contains(ak));
        // De-registering from c2 with no services still leaves the agent's container at c2.
        ck.agentDeRegistered(new DirectoryRecord(moved, "c2", new String[0]));
        assertEquals(moved.deriveContainerAddress(), ak.container.address);
    }
}
