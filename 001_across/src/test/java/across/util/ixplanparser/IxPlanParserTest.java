/*
 * Converts rescue plans into AcrossPlans. A rescue plan is made of transport activities and order
 * constraints. An AcrossPlan maps each generated activity to the vehicle type that handles it, and
 * lists for each activity the activities it must follow. Parser knowledge names the vehicles, the
 * materials picked up or dropped, and which vehicles carry which materials. The tests find
 * activities by type and handler and mostly compare precedences as sets; where a list index is
 * read, the order of the precedences matters too.
 */
package across.util.ixplanparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import across.agents.emergency.centre.AcrossActivity;
import across.agents.emergency.centre.AcrossPlan;

import weldezo.plan.AbstractActivity;
import weldezo.plan.OrderConstraint;
import weldezo.plan.RescuePlan;
import weldezo.plan.TransportActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class IxPlanParserTest {

    private static IxPlanParser parser() {
        // Ambulance and truck both carry doctor and injured-person, while police-team carries
        // nothing.
        ParserKnowledge pk = new ParserKnowledge();
        pk.getVehicles().addAll(Arrays.asList("ambulance", "truck", "police-team"));
        pk.getPickupMaterials().add("doctor");
        pk.getDropMaterials().add("injured-person");
        pk.getWhichVehicleTransportWhichMaterial().put("ambulance", Arrays.asList("doctor", "injured-person"));
        pk.getWhichVehicleTransportWhichMaterial().put("truck", Arrays.asList("doctor", "injured-person"));
        pk.getWhichVehicleTransportWhichMaterial().put("police-team", null);
        return new IxPlanParser(pk);
    }

    /**
     * Adds the constraint that activity from comes before activity to.
     */
    private static void order(RescuePlan rp, String from, String to) {
        OrderConstraint oc = new OrderConstraint();
        oc.setFromId(from);
        oc.setToId(to);
        rp.getConstraints().add(oc);
    }

    /**
     * Gathers every activity of the given type handled by the given vehicle, scanning the whole
     * handler map.
     */
    private static List<AcrossActivity> find(AcrossPlan ap, String type, String handler) {
        List<AcrossActivity> res = new ArrayList<AcrossActivity>();
        for (AcrossActivity aa : ap.getActivitiesHandlers().keySet())
            if (aa.getActivityType().equals(type) && ap.getActivitiesHandlers().get(aa).equals(handler)) res.add(aa);
        return res;
    }

    /**
     * Fails, naming the type and handler, unless exactly one activity matches.
     */
    private static AcrossActivity one(AcrossPlan ap, String type, String handler) {
        List<AcrossActivity> found = find(ap, type, handler);
        assertEquals(type + " " + handler, 1, found.size());
        return found.get(0);
    }

    /**
     * Compares as sets, so the order and any repeats in act's precedences are ignored.
     */
    private static void assertAfter(AcrossPlan ap, AcrossActivity act, AcrossActivity... before) {
        assertEquals(new HashSet<AcrossActivity>(Arrays.asList(before)), new HashSet<AcrossActivity>(ap.getPrecedences().get(act)));
    }

    /** Police clears the road, then the ambulance brings a doctor and takes an injured person away. */
    @Test
    public void vehiclePickupAndDropChained() {
        RescuePlan rp = new RescuePlan();
        // x is a plain activity with no transport. p1 sends the police to the accident given as
        // car@A<->B, and v1 places the ambulance at A. d1 moves 2 doctors to the accident, and i1
        // moves 1 injured person to hospital.
        rp.getActivities().addAll(Arrays.asList(new AbstractActivity("x"),
                new TransportActivity("p1", "police-team", "car@A<->B", 0), new TransportActivity("v1", "ambulance", "A", 0),
                new TransportActivity("d1", "doctor", "car@A<->B", 2), new TransportActivity("i1", "injured-person", "hospital", 1)));
        order(rp, "x", "p1");
        order(rp, "p1", "d1");
        order(rp, "d1", "i1");
        AcrossPlan ap = parser().ixToAcrossPlan(rp);
        // Eight activities are expected: a goto and an effect for the police, and for the
        // ambulance a pickup, an effect, a drop and three gotos. x yields none.
        assertEquals(8, ap.getActivitiesHandlers().size());
        AcrossActivity policeGoto = one(ap, "ACTIVITY_GOTO", "police-team"), policeEffect = one(ap, "ACTIVITY_EFFECT", "police-team");
        // The accident's location car@A<->B yields A as the goto target and car as the effect
        // target.
        assertEquals("A", policeGoto.getParams().get("TO"));
        assertEquals("car", policeEffect.getParams().get("WHERE"));
        AcrossActivity pick = one(ap, "ACTIVITY_PICKUP", "ambulance"), drop = one(ap, "ACTIVITY_DROP", "ambulance");
        assertEquals(2, pick.getParams().get("AMOUNT"));
        AcrossActivity toStorage = null, toCar = null, toDrop = null;
        // The ambulance's gotos are told apart by target: the pickup or drop WHERE with LOCATION
        // appended, and anything else is the goto to the car.
        for (AcrossActivity go : find(ap, "ACTIVITY_GOTO", "ambulance")) {
            String to = (String) go.getParams().get("TO");
            if (to.equals(pick.getParams().get("WHERE") + "LOCATION")) toStorage = go;
            else if (to.equals(drop.getParams().get("WHERE") + "LOCATION")) toDrop = go;
            else toCar = go;
        }
        // Expected chain: the police goto follows nothing, and the police effect follows it. The
        // pickup waits for its storage goto and, from p1 before d1, for the police effect. The
        // goto to the car follows the pickup, the ambulance effect follows that goto, and the goto
        // to the drop place follows the effect (from d1 before i1). The drop follows that last
        // goto.
        assertNull(ap.getPrecedences().get(policeGoto));
        assertAfter(ap, policeEffect, policeGoto);
        assertAfter(ap, pick, toStorage, policeEffect);
        assertAfter(ap, toCar, pick);
        assertAfter(ap, one(ap, "ACTIVITY_EFFECT", "ambulance"), toCar);
        assertAfter(ap, toDrop, one(ap, "ACTIVITY_EFFECT", "ambulance"));
        assertAfter(ap, drop, toDrop);
    }

    /** With two vehicles able to carry doctor and injured, each gets its own chains, in plan order. */
    @Test
    public void twoCarriersGetSeparateChains() {
        RescuePlan rp = new RescuePlan();
        // Ambulance and truck both start at A, and s1 sends the police on to C after i1.
        rp.getActivities().addAll(Arrays.asList(new TransportActivity("p1", "police-team", "car@A<->B", 0),
                new TransportActivity("v1", "ambulance", "A", 0), new TransportActivity("v2", "truck", "A", 0),
                new TransportActivity("d1", "doctor", "car@A<->B", 1), new TransportActivity("i1", "injured-person", "H", 1),
                new TransportActivity("s1", "police-team", "C", 0)));
        order(rp, "p1", "d1");
        order(rp, "d1", "i1");
        order(rp, "i1", "s1");
        AcrossPlan ap = parser().ixToAcrossPlan(rp);
        AcrossActivity policeEffect = find(ap, "ACTIVITY_EFFECT", "police-team").get(0);
        AcrossActivity lastGoto = null;
        // Of the police gotos, the one that targets C belongs to s1.
        for (AcrossActivity go : find(ap, "ACTIVITY_GOTO", "police-team"))
            if (go.getParams().get("TO").equals("C")) lastGoto = go;
        AcrossActivity[] doctorEffects = new AcrossActivity[2], drops = new AcrossActivity[2];
        for (int i = 0; i < 2; i++) {
            String vehicle = i == 0 ? "ambulance" : "truck";
            AcrossActivity pick = one(ap, "ACTIVITY_PICKUP", vehicle), effect = one(ap, "ACTIVITY_EFFECT", vehicle);
            // For each carrier, the effect's first precedence is the goto to A, which follows the
            // pickup. The pickup's second precedence is the police effect.
            AcrossActivity toCar = ap.getPrecedences().get(effect).get(0);
            assertEquals("A", toCar.getParams().get("TO"));
            assertAfter(ap, toCar, pick);
            assertEquals(policeEffect, ap.getPrecedences().get(pick).get(1));
            doctorEffects[i] = effect;
            drops[i] = one(ap, "ACTIVITY_DROP", vehicle);
        }
        // Each drop's first precedence, its goto to the drop place, waits for both doctor effects,
        // and the police goto to C waits for both drops.
        for (AcrossActivity drop : drops) assertAfter(ap, ap.getPrecedences().get(drop).get(0), doctorEffects);
        assertAfter(ap, lastGoto, drops);
    }
}
