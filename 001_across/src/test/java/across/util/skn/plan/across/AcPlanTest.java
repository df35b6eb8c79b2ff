/*
 * Tests that build a TransportPlanBase of transport actions, load it into a PlanBase, and select
 * and combine plan templates between two locations. An AcPlan is then built that spreads a call
 * for proposals' batches over tasks named type:from:to, with a STORAGE task at the target. The
 * tests check how units are divided among parallel actions, that a task with two parents passes
 * its units on only once, that the target's storage receives every unit, and that the cfp's own
 * batch counts stay unchanged.
 */
package across.util.skn.plan.across;

import static org.junit.Assert.assertEquals;

import across.data.Resource;
import across.data.TransportAction;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.data.TransportPlan;
import across.data.TransportPlanBase;
import across.util.ListBatchTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AcPlanTest {

    private static TransportBatch batch(long id, long count) {
        TransportBatch tb = new TransportBatch();
        tb.setBatchid(id);
        tb.setCount(count);
        return tb;
    }

    /** Three ways from A to B share the batches 30 + 20 without allocating any twice. */
    @Test
    public void batchesSharedAmongAllowedActions() {
        TransportPlan plan = new TransportPlan();
        plan.setTransportAction(new ArrayList<TransportAction>());
        // Three parallel actions from A to B, one per transport type.
        for (String type : new String[] {"ROAD", "RAIL", "RIVER"}) {
            TransportAction ta = new TransportAction();
            ta.setActionType(type);
            ta.setStartLocation("A");
            ta.setTargetLocation("B");
            plan.getTransportAction().add(ta);
        }
        TransportPlanBase tpb = new TransportPlanBase();
        tpb.setTransportPlan(new ArrayList<TransportPlan>());
        tpb.getTransportPlan().add(plan);
        PlanBase pb = new PlanBase(null);
        pb.loadFromXml(tpb);
        // The selection uses lower-case names and still feeds the plan at 266, whose tasks are
        // named with A and B. Location matching is therefore expected to ignore case.
        List<AcPlanTemplate> selected = pb.selectPlans("a", "b");
        assertEquals(1, pb.selectPlans("A", "B").size());
        TransportCfp cfp = new TransportCfp();
        cfp.getTransportBatch().add(batch(1, 30));
        cfp.getTransportBatch().add(batch(2, 20));
        AcPlan acPlan = new AcPlan(pb.combinePlans(selected), cfp, pb);
        // Five tasks are expected, among them the three actions and STORAGE:B:B.
        assertEquals(5, acPlan.getTaskList().size());
        // The 50 units are split about evenly: ROAD gets 17 and RIVER gets 16.
        assertEquals(17, ListBatchTools.getTotalCount(acPlan.getTask("ROAD:A:B").getBatches()));
        assertEquals(16, ListBatchTools.getTotalCount(acPlan.getTask("RIVER:A:B").getBatches()));
        List<TransportBatch> stored = acPlan.getTask("STORAGE:B:B").getBatches();
        // Batch 1 may reach storage in several pieces, so the pieces are summed and must come back
        // to its original 30.
        long first = 0;
        for (TransportBatch tb : stored) if (tb.getBatchid() == 1) first += tb.getCount();
        assertEquals(50, ListBatchTools.getTotalCount(stored));
        assertEquals(30, first);
        // Splitting the batches must not reduce the cfp's own batch count.
        assertEquals(30, cfp.getTransportBatch().get(0).getCount());
    }

    private static TransportAction action(String type, String from, String to) {
        TransportAction ta = new TransportAction();
        ta.setActionType(type);
        ta.setStartLocation(from);
        ta.setTargetLocation(to);
        return ta;
    }

    /** New data objects take their items through the getters, as their documentation shows. */
    @Test
    public void newDataObjectsFilledThroughGetters() {
        Resource res = new Resource();
        // Adding through the getter must change the list the getter returns next.
        res.getAvailableAction().add("ROAD");
        assertEquals(Arrays.asList("ROAD"), res.getAvailableAction());
        TransportPlan plan = new TransportPlan();
        // No setter is called, so getTransportAction must supply the list itself.
        plan.getTransportAction().add(action("ROAD", "A", "B"));
        TransportPlanBase tpb = new TransportPlanBase();
        tpb.getTransportPlan().add(plan);
        PlanBase pb = new PlanBase(null);
        pb.loadFromXml(tpb);
        assertEquals(1, pb.selectPlans("A", "B").size());
    }

    /** ROAD and RAIL from A to B both allow B to C, which hands on the 50 only once. */
    @Test
    public void taskOfTwoParentsPassesItsBatchesOnOnce() {
        TransportPlan plan = new TransportPlan();
        // ROAD and RAIL both reach B, and from there a single ROAD action goes on to C.
        plan.setTransportAction(new ArrayList<TransportAction>(Arrays.asList(
                action("ROAD", "A", "B"), action("RAIL", "A", "B"), action("ROAD", "B", "C"))));
        TransportPlanBase tpb = new TransportPlanBase();
        tpb.setTransportPlan(new ArrayList<TransportPlan>(Arrays.asList(plan)));
        PlanBase pb = new PlanBase(null);
        pb.loadFromXml(tpb);
        TransportCfp cfp = new TransportCfp();
        cfp.getTransportBatch().add(batch(1, 30));
        cfp.getTransportBatch().add(batch(2, 20));
        // Selecting from A to C requires chaining the actions through B.
        AcPlan acPlan = new AcPlan(pb.combinePlans(pb.selectPlans("A", "C")), cfp, pb);
        // The task has two parents but receives 50 units, not 100.
        assertEquals(50, ListBatchTools.getTotalCount(acPlan.getTask("ROAD:B:C").getBatches()));
        assertEquals(50, ListBatchTools.getTotalCount(acPlan.getTask("STORAGE:C:C").getBatches()));
    }
}
