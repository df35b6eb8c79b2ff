/*
 * Turns a RescuePlan into an AcrossPlan. Abstract activities and their order constraints are
 * dropped, and the remaining transport activities are sorted by resource into vehicle, pickup and
 * drop lists using ParserKnowledge. Each one is then expanded into a chain of goto, pickup, drop
 * and effect AcrossActivity objects. Order constraints are kept as pairs of string ids in one
 * working list, and the private helpers rewrite that list as activities are split, so the
 * predecessors and successors of the original activity attach to the first and last step of its
 * chain. Only after all expansion are the ids resolved to AcrossActivity objects and stored as
 * precedences.
 */
package across.util.ixplanparser;

import across.agents.emergency.centre.AcrossActivity;
import across.agents.emergency.centre.AcrossPlan;

import weldezo.plan.AbstractActivity;
import weldezo.plan.OrderConstraint;
import weldezo.plan.PlanConstraint;
import weldezo.plan.RescueActivity;
import weldezo.plan.RescuePlan;
import weldezo.plan.TransportActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Converts I-X rescue plans into AcrossPlans.
 */
public class IxPlanParser {

    /**
     * A set of lists of resources used for the rest of the plan creation.
     */
    private ParserKnowledge knowledge;


    /**
     * The knowledge lists and the vehicle-to-material map are read on every conversion, so they
     * must be filled before ixToAcrossPlan is called.
     */
    public IxPlanParser(ParserKnowledge pk) {
        knowledge = pk;
    }

    /**
     * Converts a RescuePlan to a suitable AcrossPlan.
     *
     * @param rp the input plan.
     * @return the output AC plan.
     */
    public AcrossPlan ixToAcrossPlan(RescuePlan rp) {
        AcrossPlan acrossPlan = new AcrossPlan();
        // Maps every constraint id to its activity; the final loop resolves ids only through this
        // map, so each created activity must be put here under the id its constraints use.
        Map<String,AcrossActivity> actsToIds = new HashMap<String,AcrossActivity>();
        List<RescueActivity> actList = rp.getActivities();
        List<TransportActivity> allActivities = new LinkedList<TransportActivity>();

        //Does not take into account any AbstractActivities
        //at all, and also removes the constraints associated with them.
        Iterator<RescueActivity> iter = actList.iterator();
        // Removal goes through the iterators, so the lists returned by rp.getActivities() and
        // rp.getConstraints() are themselves changed while the loop runs.
        RescueActivity ra;
        for ( ; iter.hasNext(); ) {
            ra = iter.next();
            if (ra instanceof AbstractActivity) {
                iter.remove();
                Iterator<PlanConstraint> iterator = rp.getConstraints().iterator();
                for ( ; iterator.hasNext(); ) {
                    PlanConstraint pc = iterator.next();
                    if (pc instanceof OrderConstraint) {
                        OrderConstraint oc = (OrderConstraint)pc;
                        if (oc.getFromId().equals(ra.getId()) || oc.getToId().equals(ra.getId())) {
                            iterator.remove();
                        }
                    }
                }
            }
            else {
                // Any activity that is not abstract is cast to TransportActivity, so a plan
                // holding another RescueActivity subtype throws ClassCastException here.
                allActivities.add((TransportActivity)ra);
            }
        }

        List<TransportActivity>
            vehicleActivities = new LinkedList<TransportActivity>(),
            materialPickActivities = new LinkedList<TransportActivity>(),
            materialDropActivities = new LinkedList<TransportActivity>();
        // The checks run in order, so a resource listed both as a vehicle and as a material counts
        // only as a vehicle; a resource in none of the three lists is left out of the plan.
        for (TransportActivity ta : allActivities) {
            if (knowledge.vehicles.contains(ta.getResource())) {
                vehicleActivities.add(ta);
            } else if (knowledge.pickupMaterials.contains(ta.getResource())) {
                materialPickActivities.add(ta);
            } else if (knowledge.dropMaterials.contains(ta.getResource())) {
                materialDropActivities.add(ta);
            }
        }

        // A separate list keeps the rewriting below out of rp's constraint list, but the
        // OrderConstraint objects are shared, and the helpers' setFromId and setToId calls alter
        // them.
        List<OrderConstraint> ocList = new LinkedList<OrderConstraint>();
        for (PlanConstraint pc : rp.getConstraints()) {
            if (pc instanceof OrderConstraint) {
                ocList.add((OrderConstraint)pc);
            }
        }

        for (TransportActivity va : vehicleActivities) {
            //So this just puts this activity in the two individual AC-activities,
            //goto and effect repair. Could be optimised so all repairs at the same
            //location are merged.
            if (knowledge.whichVehicleTransportWhichMaterial.get(va.getResource()) == null) {
                String dest = va.getDestination();
                AcrossActivity
                        goA = newGoto(getTo(dest), getFrom(dest), getObjId(dest));
                // The goto takes over va's own id, so constraints already naming va still resolve;
                // only the new effect needs a fresh id.
                actsToIds.put(va.getId(), goA);
                acrossPlan.getActivitiesHandlers().put(goA, va.getResource());

                AcrossActivity
                        effA = newEff(getObjId(dest));
                // New activities get the decimal string of their hashCode as id, which must differ
                // from every other id in actsToIds and ocList or entries overwrite each other.
                String effId = effA.hashCode() + "";
                actsToIds.put(effId, effA);
                acrossPlan.getActivitiesHandlers().put(effA, va.getResource());

                // After this, "va -> Y" reads "effect -> Y" and "va -> effect" is added, while "X
                // -> va" now leads into the goto.
                putTwoActsInsteadOfOneFirstIx(ocList, va.getId(), goA, effId, effA);

                acrossPlan.getDrivers().put(va.getResource(), "Repair");
            } else { //Remove any references to it in the order constraints.
                // A carrier vehicle's own activity produces no AcrossActivity, so its constraints
                // are removed to keep ocList to ids that resolve.
                Iterator<OrderConstraint>
                        iter1 = ocList.iterator();
                OrderConstraint constraint;
                for ( ; iter1.hasNext(); ) {
                    constraint = iter1.next();
                    if (constraint.getFromId().equals(va.getId()) || constraint.getToId().equals(va.getId())) {
                        iter1.remove();
                    }
                }
            }
        }

        String STORAGE = "STORAGE";
        String LOCATION = "LOCATION";
        // The pickup and drop loops share this counter, so storage names stay distinct: two
        // pickups with one carrier each yield STORAGE0 and STORAGE1, and the first drop then gets
        // STORAGE2 with location STORAGE2LOCATION.
        int storCount = 0;
        // Every pickup/vehicle pair that can carry the material gets its own chain: goto storage,
        // pick, goto destination, effect. Each goto has its own id and pa's constraints are copied
        // to every chain, then dropped.
        for (TransportActivity pa : materialPickActivities) {
            boolean carried = false;
            for (TransportActivity va : vehicleActivities) {
                // A vehicle activity carries pa only if its resource maps to a material set
                // containing pa's resource; every such vehicle activity gets a full chain, so pa
                // can be loaded more than once.
                if (
                        knowledge.whichVehicleTransportWhichMaterial.get(va.getResource()) != null &&
                                knowledge.whichVehicleTransportWhichMaterial.get(va.getResource()).contains(pa.getResource())
                        ) {
                    String dest = pa.getDestination();

                    String
                            thisStorage = STORAGE + storCount,
                            thisStorageLocation = thisStorage + LOCATION;
                    storCount++;

                    AcrossActivity
                            goToPica = newGoto(thisStorageLocation, null, null);
                    String goToPicaId = goToPica.hashCode() + "";
                    actsToIds.put(goToPicaId, goToPica);
                    acrossPlan.getActivitiesHandlers().put(goToPica, va.getResource());

                    AcrossActivity
                            picA = newPick(thisStorage, pa.getResource(), pa.getAmount());
                    String picaId = picA.hashCode() + "";
                    actsToIds.put(picaId, picA);
                    acrossPlan.getActivitiesHandlers().put(picA, va.getResource());

                    // Pickup storages are recorded with the value "STORAGE", while drop storages
                    // below use "Storage".
                    acrossPlan.getMaterial().put(thisStorage, STORAGE);

                    OrderConstraint oc = new OrderConstraint();
                    oc.setFromId(goToPicaId);
                    oc.setToId(picaId);
                    ocList.add(oc);

                    AcrossActivity
                            goA = newGoto(getTo(dest), getFrom(dest), getObjId(dest));
                    String goAId = goA.hashCode() + "";
                    actsToIds.put(goAId, goA);
                    acrossPlan.getActivitiesHandlers().put(goA, va.getResource());
                    // Copying runs before the rewrite so the chain inherits pa's predecessors and
                    // successors; for example, "X -> pa" and "pa -> Y" become "X -> goA" and "goA
                    // -> Y" for this chain.
                    copyConstraints(ocList, pa.getId(), goAId);
                    carried = true;

                    // "X -> goA" becomes "X -> pick", and "pick -> goA" is added, so the load
                    // happens after pa's predecessors.
                    putTwoActsInsteadOfOneLastIx(ocList, picaId, picA, goAId, goA);

                    AcrossActivity
                            effA = newEff(getObjId(dest));
                    String effId = effA.hashCode() + "";
                    actsToIds.put(effId, effA);
                    acrossPlan.getActivitiesHandlers().put(effA, va.getResource());

                    // Completes the chain goToPica -> pick -> goA -> effect; "goA -> Y" becomes
                    // "effect -> Y".
                    putTwoActsInsteadOfOneFirstIx(ocList, goAId, goA, effId, effA);

                    acrossPlan.getDrivers().put(va.getResource(), "Repair");
                }
            }
            // pa's original constraints are dropped only once every chain has its copies; if no
            // vehicle carried pa, they stay in ocList under pa's id.
            if (carried) removeConstraints(ocList, pa.getId());
        }

        // A drop is a goto to a new storage, then the drop. As for pickups, each goto gets a copy
        // of da's constraints, so successors of da follow every drop.
        for (TransportActivity da : materialDropActivities) {
            boolean carried = false;
            for (TransportActivity va : vehicleActivities) {
                if (
                        knowledge.whichVehicleTransportWhichMaterial.get(va.getResource()) != null &&
                                knowledge.whichVehicleTransportWhichMaterial.get(va.getResource()).contains(da.getResource())
                        ) {
                    String
                            thisStorage = STORAGE + storCount,
                            thisStorageLocation = thisStorage + LOCATION;
                    storCount++;

                    AcrossActivity
                            dropA = newDrop(thisStorage, da.getResource(), da.getAmount());
                    String dropId = dropA.hashCode() + "";
                    actsToIds.put(dropId, dropA);
                    acrossPlan.getActivitiesHandlers().put(dropA, va.getResource());
                    acrossPlan.getMaterial().put(thisStorage, "Storage");

                    AcrossActivity
                            goA = newGoto(thisStorageLocation, null, null);
                    String goAId = goA.hashCode() + "";
                    actsToIds.put(goAId, goA);
                    acrossPlan.getActivitiesHandlers().put(goA, va.getResource());
                    // Like the pickup goto, this goto takes a copy of da's constraints, so da's
                    // predecessors come before it.
                    copyConstraints(ocList, da.getId(), goAId);
                    carried = true;

                    // "goA -> Y" becomes "drop -> Y" and "goA -> drop" is added, giving
                    // predecessors, then goto storage, then drop, then successors.
                    putTwoActsInsteadOfOneFirstIx(ocList, goAId, goA, dropId, dropA);

                    acrossPlan.getDrivers().put(va.getResource(), "Repair");
                }
            }
            if (carried) removeConstraints(ocList, da.getId());
        }

        AcrossActivity first, last;
        // Precedences are keyed by the later activity and list its predecessors; a constraint
        // repeated in ocList adds the same predecessor twice.
        for (OrderConstraint constraint : ocList) {
            first = actsToIds.get(constraint.getFromId());
            last = actsToIds.get(constraint.getToId());
            List<AcrossActivity> aaList = acrossPlan.getPrecedences().get(last);
            if (aaList == null) {
                aaList = new ArrayList<AcrossActivity>();
                acrossPlan.getPrecedences().put(last, aaList);
            }
            aaList.add(first);
        }

        return acrossPlan;
    }

    /**
     * Places lastId after firstId: every constraint starting at firstId is moved to start at
     * lastId, then firstId -> lastId is added. It is added after the loop so the rewrite does not
     * move it too; the two activity arguments are not read.
     */
    private void putTwoActsInsteadOfOneFirstIx(List<OrderConstraint> ocList,
                                               String firstId, AcrossActivity first, String lastId, AcrossActivity last) {
        for (OrderConstraint constraint : ocList) {
            if (constraint.getFromId().equals(firstId)) {
                constraint.setFromId(lastId);
            }
        }

        OrderConstraint flOc = new OrderConstraint();
        flOc.setFromId(firstId);
        flOc.setToId(lastId);
        ocList.add(flOc);
    }

    /**
     * Adds a copy, naming toId instead, of every constraint that names fromId.
     */
    private void copyConstraints(List<OrderConstraint> ocList, String fromId, String toId) {
        // Iterates a copy because copies are appended to ocList during the loop, which also keeps
        // new copies from being copied again. A constraint naming fromId at both ends gets toId at
        // both ends.
        for (OrderConstraint constraint : new ArrayList<OrderConstraint>(ocList)) {
            if (constraint.getFromId().equals(fromId) || constraint.getToId().equals(fromId)) {
                OrderConstraint copy = new OrderConstraint();
                copy.setFromId(constraint.getFromId().equals(fromId) ? toId : constraint.getFromId());
                copy.setToId(constraint.getToId().equals(fromId) ? toId : constraint.getToId());
                ocList.add(copy);
            }
        }
    }

    /**
     * Removes every constraint with the id at either end, through the iterator so the list can
     * shrink during the loop.
     */
    private void removeConstraints(List<OrderConstraint> ocList, String id) {
        for (Iterator<OrderConstraint> it = ocList.iterator(); it.hasNext(); ) {
            OrderConstraint constraint = it.next();
            if (constraint.getFromId().equals(id) || constraint.getToId().equals(id)) {
                it.remove();
            }
        }
    }

    /**
     * The mirror of putTwoActsInsteadOfOneFirstIx: every constraint ending at lastId is moved to
     * end at firstId, then firstId -> lastId is added after the loop so it is not moved itself.
     */
    private void putTwoActsInsteadOfOneLastIx(List<OrderConstraint> ocList,
                                              String firstId, AcrossActivity first, String lastId, AcrossActivity last) {
        for (OrderConstraint constraint : ocList) {
            if (constraint.getToId().equals(lastId)) {
                constraint.setToId(firstId);
            }
        }

        OrderConstraint flOc = new OrderConstraint();
        flOc.setFromId(firstId);
        flOc.setToId(lastId);
        ocList.add(flOc);
    }

    private AcrossActivity newGoto(String to, String from, String objId) {
        AcrossActivity aa = new AcrossActivity();
        aa.setActivityType("ACTIVITY_GOTO");
        aa.getParams().put("TO", to);
        // FROM and OBJECT are set only when both are given, which for parsed destinations means
        // names containing "@"; a plain name gives a goto with TO alone.
        if (from != null && objId != null) {
            aa.getParams().put("FROM", from);
            aa.getParams().put("OBJECT", objId);
        }
        return aa;
    }

    private AcrossActivity newEff(String where) {
        AcrossActivity aa = new AcrossActivity();
        aa.setActivityType("ACTIVITY_EFFECT");
        aa.getParams().put("WHERE", where);
        return aa;
    }

    private AcrossActivity newPick(String where, String mat, int num) {
        AcrossActivity aa = new AcrossActivity();
        aa.setActivityType("ACTIVITY_PICKUP");
        aa.getParams().put("WHERE", where);
        aa.getParams().put("MATERIAL_ID", mat);
        // The amount is stored as a boxed Integer in the params map.
        aa.getParams().put("AMOUNT", num);
        return aa;
    }

    private AcrossActivity newDrop(String where, String mat, int num) {
        // A drop differs from a pickup only in activity type, so it reuses the same params.
        AcrossActivity aa = newPick(where, mat, num);
        aa.setActivityType("ACTIVITY_DROP");
        return aa;
    }

    /**
     * Names are read as object@to<->from: for "x@a<->b", getTo gives "a", getFrom gives "b" and
     * getObjId gives "x". A name with "@" must also contain "<->" after it, or this substring
     * throws; without "@", the whole name is the destination and the other two return null.
     */
    private String getTo(String name) {
        if (name.indexOf("@") == -1) {
            return name;
        }
        return name.substring(name.indexOf("@") + "@".length(), name.indexOf("<->"));
    }

    private String getFrom(String name) {
        if (name.indexOf("@") == -1) {
            return null;
        }
        return name.substring(name.indexOf("<->") + "<->".length(), name.length());
    }

    private String getObjId(String name) {
        if (name.indexOf("@") == -1) {
            return null;
        }
        return name.substring(0, name.indexOf("@"));
    }

}
