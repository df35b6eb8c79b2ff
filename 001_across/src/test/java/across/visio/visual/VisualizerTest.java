/*
 * Each test starts its own container, named from a counter, running gis/master and a VisualAgent
 * on a platform started once for the class. The test reads the agent's private visualizer by
 * reflection and hands topics to local subscribers through sendTopicToLocal. Results are rendered
 * as strings from TreeMember children and polled while holding the visualizer's lock. The tests
 * cover alliance membership from page updates, location request trees whose topics arrive in
 * different orders, and a coalition task tree.
 */
package across.visio.visual;

import static org.junit.Assert.assertEquals;

import across.data.Batch;
import across.data.CoalitionDescription;
import across.data.ItemCoverage;
import across.data.Page;
import across.data.Param;
import across.data.Proposal;
import across.data.PublicParams;
import across.data.RequestList;
import across.data.TeamProposal;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.visio.VisualAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

import lormero.container.AgentContainer;
import lormero.container.transport.Address;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.platform.Platform;
import lormero.service.gis.server.GISServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The alliance visualiser model after the topics VisualAgent follows on gis/master. */
public class VisualizerTest {

    /**
     * Counts containers so that each test gets a unique name (visual1, visual2, and so on) on the
     * shared platform.
     */
    private static int containers;
    private AgentContainer container;
    private VisualAgent agent;
    private Visualizer visualizer;
    private GISServerService.Shell gis;

    @BeforeClass
    public static void startPlatform() throws Exception {
        Platform.start(0, null, null);
    }

    @Before
    public void startVisualAgent() throws Exception {
        ContainerStartup cs = new ContainerStartup();
        cs.setName("visual" + ++containers);
        cs.addService("gis/master", GISServerService.class.getName(), new ArrayList<String>());
        cs.addAgent("visual", VisualAgent.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        container = Platform.createContainer(cs);
        agent = (VisualAgent) container.getAgentManager().getAgentInstance("visual");
        gis = (GISServerService.Shell) container.getServiceManager().getService(agent, "gis/master");
        // Waits up to about 5 s for the agent to subscribe, so that topics sent afterwards reach
        // it.
        for (int i = 0; i < 250 && !gis.hasSomeSubscriber("COALITION_FINISHED"); i++) {
            Thread.sleep(20);
        }
        // The visualizer is private, so reflection is used to reach it.
        Field f = VisualAgent.class.getDeclaredField("visualizer");
        f.setAccessible(true);
        visualizer = (Visualizer) f.get(agent);
    }

    @After
    public void stop() {
        // The agent and its container are stopped after each test so the next test starts with a
        // fresh visualizer.
        agent.shutdown();
        container.shutdown();
    }

    private static Address address(String name) {
        // Host, port 1 and container "c" are fixed, so equal names give equal address strings.
        return Address.getAgentAddress("127.0.0.1", 1, "c", name);
    }

    private static Page page(String name, String alliance) {
        Page p = new Page();
        p.setName(name);
        p.setAddress(address(name));
        p.setPublicParams(new PublicParams());
        // Each page carries the alliance name and the tribe "transporter" as public params.
        for (String[] nv : new String[][] {{"TRANSPORTER_PARAM_ALLIANCE_NAME", alliance}, {"tribe", "transporter"}}) {
            Param param = new Param();
            param.setName(nv[0]);
            param.setValue(nv[1]);
            p.getPublicParams().getParam().add(param);
        }
        return p;
    }

    private static Proposal proposal(String requestId, long item, double coverage, long price) {
        Proposal p = new Proposal();
        p.setRequestid(requestId);
        p.setTotalPrice(price);
        ItemCoverage ic = new ItemCoverage();
        ic.setItemid(item);
        ic.setCoverage(coverage);
        p.getItemCoverage().add(ic);
        return p;
    }

    private static RequestList requestList(String id, long batchId, String commodity) {
        RequestList rl = new RequestList();
        rl.setRequestid(id);
        Batch b = new Batch();
        b.setBatchid(batchId);
        b.setComodityName(commodity);
        // A count of 5 shows up as "water = 5" or "food = 5" in the expected trees.
        b.setCount(5);
        rl.getBatch().add(b);
        return rl;
    }

    /** The node's name, with its children down to depth levels. */
    private static String tree(Object node, int depth) {
        TreeMember t = (TreeMember) node;
        String s = String.valueOf(node);
        for (int i = 0; depth > 0 && i < t.getChildCount(); i++) {
            s += (i == 0 ? "(" : ",") + tree(t.getChild(i), depth - 1);
        }
        return depth > 0 && t.getChildCount() > 0 ? s + ")" : s;
    }

    private static String trees(java.util.List nodes, int depth) {
        String s = "";
        for (Object node : nodes) {
            s += " " + tree(node, depth);
        }
        return s.trim();
    }

    private void await(String expected, Callable<String> actual) throws Exception {
        String s = null;
        for (int i = 0; i < 250 && !expected.equals(s); i++) {
            Thread.sleep(20);
            // The lock is held while reading, so the state is not read in the middle of an update.
            synchronized (visualizer) {
                s = actual.call();
            }
        }
        assertEquals(expected, s);
    }

    @Test
    public void agentMovesBetweenAlliances() throws Exception {
        // t1 joins A twice, t2 joins A, t1 moves to B, and t2 is sent to A again. Only A(t2) and
        // B(t1) are expected, and the agent list has no duplicates.
        for (Page p : Arrays.asList(page("t1", "A"), page("t1", "A"), page("t2", "A"), page("t1", "B"), page("t2", "A"))) {
            gis.sendTopicToLocal("PAGE_UPDATE", p);
        }
        await("A(t2) B(t1) [t1, t2]", () -> trees(visualizer._alliances, 1) + " " + visualizer._agents);
        // getFullName is expected to give t1's full address string.
        assertEquals(address("t1").toString(), agent.getFullName("t1"));
    }

    @Test
    public void locationOffersWinnerAndRefusalInAnyOrder() throws Exception {
        // For r1 the cfp arrives last and for r2 it arrives first. Both must end in the same task
        // tree.
        for (String id : Arrays.asList("r1", "r2")) {
            Message winner = Message.newInstance("INFORM", address("L1"), address("H"));
            winner.setContent(proposal(id, 7, 0.5, 10));
            Message refused = Message.newInstance("CFP", address("H"), address("L2"));
            refused.setContent(requestList(id, 7, "water"));
            // The payload is the request list, the participant addresses and the requester's name
            // H.
            Object cfp = Arrays.asList(requestList(id, 7, "water"), Arrays.asList(address("L1"), address("L2")), "H");
            if (id.equals("r2")) {
                gis.sendTopicToLocal("LOCATION_CFP_AND_PARTICIPANTS", cfp);
            }
            gis.sendTopicToLocal("LOCATION_RECEIVED_OFFER", Arrays.asList(proposal(id, 7, 0.5, 10), "L1"));
            gis.sendTopicToLocal("LOCATION_WINNER", winner);
            gis.sendTopicToLocal("LOCATION_REFUSE", refused);
            if (id.equals("r1")) {
                gis.sendTopicToLocal("LOCATION_CFP_AND_PARTICIPANTS", cfp);
            }
        }
        // Depth 2 shows the request's children: the batch, the partners with their children, L1's
        // 50% offer, the winner and the refusal.
        String task = "(water = 5,Potential partners(L1,L2),L1(water 50%),Winner: L1,Location L2 refused proposal)";
        await("H: r1" + task + " H: r2" + task, () -> trees(visualizer._tasks.getChildren(), 2));
    }

    @Test
    public void coalitionFormsForTheBestTeam() throws Exception {
        TransportCfp cfp = new TransportCfp();
        cfp.setRequestid("r3-H");
        TransportBatch tb = new TransportBatch();
        tb.setBatchid(8);
        tb.setComodityName("food");
        cfp.getTransportBatch().add(tb);
        TeamProposal team = new TeamProposal();
        team.setTeamLeader(address("T1"));
        team.setTransportCfp(cfp);
        CoalitionDescription cd = new CoalitionDescription();
        cd.setCoalitionLeader("T1");
        cd.getCoalitionMember().addAll(Arrays.asList("T1", "T2"));
        cd.setTaskName("r3-H's coalition");
        // With an empty participant list, "Potential partners" has no children.
        gis.sendTopicToLocal("LOCATION_CFP_AND_PARTICIPANTS", Arrays.asList(requestList("r3", 8, "food"), Collections.emptyList(), "H"));
        // T2's member proposal is priced at 30, and T1's leader proposal at 40 follows. Both are
        // expected under "Team of T1".
        gis.sendTopicToLocal("TEAM_MEMBER_PROPOSAL", Arrays.asList(proposal("r3-H", 8, 1, 30), team, "T2"));
        gis.sendTopicToLocal("TEAM_LEADER_PROPOSAL", Arrays.asList(proposal("r3-H", 8, 1, 40), cfp, "T1", null, team));
        gis.sendTopicToLocal("NEW_COALITION", Arrays.asList("r3-H", cd));
        gis.sendTopicToLocal("BEST_LEADER", Arrays.asList(cfp, "T1"));
        gis.sendTopicToLocal("COALITION_FINISHED", "r3-H");
        await("H: r3(food = 5,Potential partners,Team of T1(Member T2, price 30(food 100%),Team proposal, price 40(food 100%)),"
                + "Coalition r3-H finished,r3-H's coalition(T1,T2))", () -> trees(visualizer._tasks.getChildren(), 3));
        // After BEST_LEADER names T1, the task's third child, the team node, is expected to take
        // the type ntTASKBESTLEADER.
        assertEquals(TreeMember.ntTASKBESTLEADER, ((VisData) ((VisTask) visualizer._tasks.getChild(0)).getChild(2)).getNodeType());
    }
}
