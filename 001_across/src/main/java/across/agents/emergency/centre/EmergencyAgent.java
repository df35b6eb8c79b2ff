/*
 * Emergency-centre agent that turns reported accidents into rescue transactions and drives them on
 * the simulation clock. init connects to the GIS and directory services, registers the centre,
 * subscribes to repair vehicles, storages and other centres, and installs an idle task plus a
 * resolver. An INFORM carrying an accident description is registered once by name and passed to
 * the resolver. After agreement with the other known centres, the resolver calls handleAccident,
 * which creates an EventHandlingTransaction. Each one-second tick redraws a status chart and
 * advances, restarts or drops every transaction, while directory visibility events fill the
 * address lists that scheduling and resolution depend on.
 */
package across.agents.emergency.centre;

import across.agents.emergency.repair.RepairVehicleAgent;
import across.agents.emergency.storage.EmergencyStorageAgent;
import across.data.simulation.SimulationObjectDescription;
import across.util.ixplanparser.IxPlanParser;
import across.util.ixplanparser.ParserKnowledge;

import lormero.container.agent.CMAgent;
import lormero.container.sysservice.directory.DirectoryException;
import lormero.container.sysservice.directory.DirectoryListener;
import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.container.sysservice.directory.DirectoryService;
import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;
import lormero.util.LormeroXMLtools;
import lormero.visio3D.ontology.Chart;

import cyvobex.simulation.global.ClientServerTopicConstants;
import cyvobex.simulation.ontology.entity.EntityDescriptor;

import weldezo.plan.RescueTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EmergencyAgent extends CMAgent
        implements ClientServerTopicConstants, GISTopicListener,
                   DirectoryListener {

    /**
     * Directory type under which centres register; it is also the filter used to discover the
     * other centres in handleVisible and handleInvisible.
     */
    public static final String TYPE = "EmergencyCentre";

    /**
     * Receives messages that reach the agent's idle task and routes them first by protocol, then
     * by performative.
     */
    public class EmergencyAgentIdleTask extends Task implements MessageConstants {

        public EmergencyAgentIdleTask(ConversationUnit cu) {
            super(cu);
        }

        protected void handleIncomingMessage(Message m) {
            // The null check comes first so that messages without a protocol fall through to the
            // performative test.
            if (m.getProtocol() != null && m.getProtocol().equals("ACCIDENT_HANDLING_RESOLUTION_PROTOCOL")) {
                handlingResolver.incomingMessage(m);
            }
            else if (m.getPerformative().equals("INFORM")) {
                SimulationObjectDescription sod = (SimulationObjectDescription) m.getContent();
                // A name already registered is ignored, so repeated reports of one accident start
                // only one resolution; handleTopic releases the name once its transaction
                // succeeds.
                if (!registeredAccidents.contains(sod.getName())) {
                    registeredAccidents.add(sod.getName());
                    handlingResolver.startResolution(sod, otherEmergencyAgents);
                }
            }

        }
    }

    /**
     * Service handles resolved in init; if either is null, the agent stops before any other setup.
     */
    protected GISClientService.Shell gisShell;
    protected DirectoryService.Shell dirShell;
    /**
     * Shared with every EventHandlingTransaction; it receives the plan parser in
     * handleConfiguration and the planner, driver and storage addresses in handleVisible.
     */
    protected SchedulingKnowledge schedulingKnowledge =
            new SchedulingKnowledge();
    /**
     * Active transactions keyed by accident name; an entry lasts from handleAccident until its
     * transaction finishes without failure.
     */
    protected Map<String, EventHandlingTransaction> rescueActions =
            new HashMap<String, EventHandlingTransaction>();
    /**
     * Accident names already sent to resolution, used to drop duplicate reports.
     */
    protected List<String> registeredAccidents = new LinkedList<String>();
    /**
     * Directory type of the planner, read from configuration; null until handleConfiguration runs.
     */
    protected String plannerName;
    /**
     * Addresses of the other visible centres, never this one's own; each resolution copies it, so
     * later changes leave a running resolution unchanged.
     */
    protected List<Address> otherEmergencyAgents = new ArrayList<Address>();
    protected AccidentsHandlingResolver handlingResolver;

    public EmergencyAgent() {
    }

    /**
     * Without both service shells the agent logs, stops and returns before registering or creating
     * the resolver.
     */
    public void init(AgentInfo ai, int initState) {
        gisShell =
                (GISClientService.Shell)getContainer().getServiceManager().getService(this,
                                                                                      "gis/client");
        dirShell =
                (DirectoryService.Shell)getContainer().getServiceManager().getService(this,
                                                                                      "container/directory");
        if (gisShell != null && dirShell != null) {
            gisShell.subscribeTopic("ENTITY_CONNECTION", this);
            gisShell.subscribeTopic("ENTITY_CONTROL", this);
            gisShell.subscribeTopic("SIMULATION_TIME_UPDATE_1_SECOND",
                                    this);
        } else {
            logSevere("Unable to locate GIS!");
            stop();
            return;
        }
        // A failed registration is only printed; subscriptions and the idle task are still set up.
        try {
            dirShell.register(this, new ArrayList(Arrays.asList(TYPE)));
        }
        catch (DirectoryException e) {
            e.printStackTrace();
        }
        // Subscribing to the centre's own type is how other centres are found; handleVisible skips
        // this agent's own address.
        dirShell.subscribe(this, RepairVehicleAgent.TYPE);
        dirShell.subscribe(this, EmergencyStorageAgent.TYPE);
        dirShell.subscribe(this, TYPE);
        setIdleTask(new EmergencyAgentIdleTask(this));

        // Anonymous resolver that ties the bid and the final handling step to this agent's state.
        handlingResolver = new AccidentsHandlingResolver(this) {
            public int getPriority(SimulationObjectDescription sod) {
                // A centre already running a transaction for the accident bids the largest int,
                // above any value the formula below can give.
                if (rescueActions.get(sod.getName()) != null)
                    return Integer.MAX_VALUE;
                // Otherwise the bid is the resolver's hash code modulo 10000, minus 10000 per
                // active transaction: hash 123456789 with two transactions gives 6789 - 20000 =
                // -13211, so busier centres usually bid lower. A negative hash gives a negative
                // remainder.
                return hashCode() % 10000 - (10000 * rescueActions.size());
            }

            public void readyForHandling(SimulationObjectDescription sod) {
                handleAccident(sod);
            }
        };

    }

    /**
     * Creates at most one transaction per accident name; a call for a name already in
     * rescueActions does nothing.
     */
    public void handleAccident(SimulationObjectDescription sod) {
        if (!rescueActions.keySet().contains(sod.getName())) {
            // The first argument is built as name@start<->end, e.g. acc1@A<->B for accident acc1
            // between A and B.
            RescueTask rt =
                new RescueTask(sod.getName() + "@" +
                               sod.getLocation().startLocation + "<->" +
                               sod.getLocation().endLocation,
                               sod.getNumberOfWounded());
            // The id is the bare accident name, the same key used in rescueActions and
            // registeredAccidents.
            rt.setId(sod.getName());
            rt.setUnavailableResources(new LinkedList<>());
            // handleTopic then advances this transaction on each one-second tick.
            EventHandlingTransaction trans =
                new EventHandlingTransaction(rt, this, schedulingKnowledge);
            rescueActions.put(sod.getName(), trans);
        }
    }

    /**
     * Acts only on connection and one-second time topics; any other subscribed topic falls through
     * with no action.
     */
    public void handleTopic(String topic, Object content, String reason) {
        if (topic.equalsIgnoreCase("ENTITY_CONNECTION")) {
            if (content instanceof EntityDescriptor) {
                handleConfiguration((EntityDescriptor)content);
            }
        } else if (topic.equalsIgnoreCase("SIMULATION_TIME_UPDATE_1_SECOND")) {
            // The chart is drawn before stepping, so it shows each transaction's state from before
            // this tick.
            displayEventsChart();
            // An explicit iterator lets finished entries be removed during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Map.Entry<String, EventHandlingTransaction>> iter =
                         rescueActions.entrySet().iterator();
                 iter.hasNext(); ) {
                Map.Entry<String, EventHandlingTransaction> eventEntry =
                    iter.next();
                EventHandlingTransaction eht = eventEntry.getValue();
                // Each tick has three outcomes: a finished transaction that failed is restarted in
                // place, a finished one that succeeded is forgotten, and an unfinished one runs a
                // step.
                if (eht.finished()) {
                    if (eht.failed()) {
                        eht.restart();
                    } else {
                        // Releasing the name lets a later report of the same accident start a new
                        // resolution.
                        registeredAccidents.remove(eventEntry.getKey());
                        iter.remove();
                    }
                } else {
                    eht.run();
                }
            }
        }
    }

    /**
     * Runs on ENTITY_CONNECTION: announces the agent's name, learns the planner type and builds
     * the plan parser the transactions use.
     */
    protected void handleConfiguration(EntityDescriptor ed) {
        String visioInfo = "<b>" + this.getName();
        gisShell.submitTopicToServer("VISIO_INFO", visioInfo);
        plannerName =
                ed.confParamsString.get("EMERGENCY_CENTRE_PLANNER_NAME");

        // Subscribing to the planner's type is what lets handleVisible pick up the planner in this
        // container.
        dirShell.subscribe(this, plannerName);
        // Three vehicle kinds are known; doctors and paramedics are picked up and injured persons
        // dropped.
        ParserKnowledge pk = new ParserKnowledge();
        pk.getVehicles().addAll(new ArrayList(Arrays.asList("ambulance", "truck", "police-team")));
        List<String> docPickupMaterials = new ArrayList(Arrays.asList("doctor", "paramedic"));
        List<String> docDropMaterials = new ArrayList(Arrays.asList("injured-person"));
        pk.getPickupMaterials().addAll(docPickupMaterials);
        pk.getDropMaterials().addAll(docDropMaterials);
        List<String> docTransportMaterials = new ArrayList<String>();
        docTransportMaterials.addAll(docPickupMaterials);
        docTransportMaterials.addAll(docDropMaterials);
        // Ambulance and truck share one list covering all three materials; police-team is mapped
        // to null rather than to an empty list.
        pk.getWhichVehicleTransportWhichMaterial().put("ambulance", docTransportMaterials);
        pk.getWhichVehicleTransportWhichMaterial().put("truck", docTransportMaterials);
        pk.getWhichVehicleTransportWhichMaterial().put("police-team", null);
        // Hospital places in plans are treated as the Storage template.
        pk.getTemplatePlaces().put("hospital", "Storage");  //FIXME hardcoded
        // Replaces any parser set by an earlier connection event.
        schedulingKnowledge.ixToAcrossPlanParser = new IxPlanParser(pk);
    }

    /**
     * Builds one bar per active transaction, coloured by its state, and submits the chart for this
     * container; with no transactions nothing is sent.
     */
    protected void displayEventsChart() {
        if (rescueActions.size() == 0)
            return;
        Chart chart = new Chart();
        for (EventHandlingTransaction eht : rescueActions.values()) {
            String objId = eht.rescueTask.getLocation();
            // The bar id is the location text before its first '@': acc1@A<->B gives acc1.
            objId = objId.substring(0, objId.indexOf("@"));
            chart.getContent().add(LormeroXMLtools.makeSimpleBar(objId, getColorForState(eht.state), (byte) -1));
        }
        gisShell.submitTopicToServer("SET_CHART", chart, getContainer().getContainerName());
    }

    /**
     * Pairs the waiting and active state of each phase: planning 3, scheduling 5, execution 7;
     * DONE is 2 and any other state 1.
     */
    private byte getColorForState(EventHandlingTransaction.TransactionState state) {
        if (state == EventHandlingTransaction.TransactionState.NOT_PLANNED || state == EventHandlingTransaction.TransactionState.PLANNING) {
            return 3;
        } else if (state == EventHandlingTransaction.TransactionState.NOT_SCHEDULED || state == EventHandlingTransaction.TransactionState.SCHEDULING) {
            return 5;
        } else if (state == EventHandlingTransaction.TransactionState.NOT_EXECUTED || state == EventHandlingTransaction.TransactionState.EXECUTING) {
            return 7;
        } else if (state == EventHandlingTransaction.TransactionState.DONE) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Sends the action code as a decimal string, e.g. 4 becomes "4", tagged with this agent's
     * address.
     */
    protected void displayVisioAction(byte action) {
        gisShell.submitTopicToServer("VISIO_ACTION",
                                     "" + action,
                                     getAddress().toString());
    }

    /**
     * Nothing is removed here; handleInvisible drops the centres that left.
     */
    public void handleDeregister(String containerName,
                                 DirectoryRecord[] records,
                                 String matchingFilter) {
    }

    public void handleInvisible(String containerName,
                                DirectoryRecord[] records,
                                String matchingFilter) {
        // A centre that left is no longer asked, so resolutions do not wait for its reply.
        if (matchingFilter.equalsIgnoreCase(TYPE)) {
            // Removing an address that is not in the list leaves the list unchanged.
            for (int i = 0; i < records.length; i++) {
                otherEmergencyAgents.remove(records[i].address);
            }
        }
    }

    /**
     * No action: addresses are collected in handleVisible instead.
     */
    public void handleNewRegister(String containerName,
                                  DirectoryRecord[] records,
                                  String matchingFilter) {
    }

    /**
     * Sorts newly visible directory records, by the filter they matched, into the address lists
     * used for scheduling and resolution; records are appended as they arrive.
     */
    public void handleVisible(String containerName,
                              DirectoryRecord[] records,
                              String matchingFilter) {
        if (matchingFilter.equalsIgnoreCase(RepairVehicleAgent.TYPE)) {
            for (int i = 0; i < records.length; i++) {
                schedulingKnowledge.driversAddresses.add(records[i].address);
            }
        } else if (matchingFilter.equalsIgnoreCase(EmergencyStorageAgent.TYPE)) {
            for (int i = 0; i < records.length; i++) {
                schedulingKnowledge.storageAddresses.add(records[i].address);
            }
        } else if (matchingFilter.equalsIgnoreCase(plannerName)) {
            for (int i = 0; i < records.length; i++) {
                // Only the planner running in this agent's own container is kept; with several
                // matches the last one wins.
                if (records[i].containerName.equals(getContainer().getContainerName())) {
                    schedulingKnowledge.plannerAddress = records[i].address;
                }
            }
        } else if (matchingFilter.equalsIgnoreCase(TYPE)) {
            for (int i = 0; i < records.length; i++) {
                // This agent sees its own registration too; skipping its address keeps it from
                // asking itself during resolution.
                if (!records[i].address.equals(getAddress())) {
                    otherEmergencyAgents.add(records[i].address);
                }
            }
        }
    }

}
