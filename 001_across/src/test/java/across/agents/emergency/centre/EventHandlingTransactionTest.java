/*
 * Drives an EmergencyAgent through one accident by hand. run builds a container holding a planner
 * agent and the centre, plus one container per test vehicle. It configures the centre, registers
 * the vehicles as its drivers and hands it Accident1, then sends thirty one-second time updates
 * and records the transaction's state after each one. Each test then checks the recorded states or
 * the rescue task's unavailable resources. The vehicles answer calls for proposals and requests
 * with fixed replies, so the tests follow the paths where scheduling or execution fails.
 */
package across.agents.emergency.centre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import across.data.simulation.SimulationObjectDescription;

import lormero.container.AgentContainer;
import lormero.container.agent.CMAgent;
import lormero.container.task.Task;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.AgentInfo;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.ontology.ServiceInfo;
import lormero.platform.Platform;

import cyvobex.simulation.ontology.entity.EntityDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

public class EventHandlingTransactionTest {

    /** A vehicle that refuses every CFP if so named, else bids, and fails every activity. */
    public static class Vehicle extends CMAgent {
        public void init(AgentInfo ai, int initState) {
            setIdleTask(new Task(this) {
                protected void handleIncomingMessage(Message m) {
                    Message r = m.getReply();
                    if (m.getPerformative().equals("CFP")) {
                        // The performative depends only on the agent's name: an agent named
                        // refusing refuses and every other agent proposes, both with content 1.0.
                        r.setPerformative(getName().equals("refusing") ? "REFUSE" : "PROPOSE");
                        r.setContent(1.0);
                    } else if (m.getPerformative().equals("REQUEST")) {
                        r.setPerformative("FAILURE");
                    } else {
                        // Any other performative gets no reply.
                        return;
                    }
                    try {
                        sendMessage(r);
                    } catch (InvisibleContainerException e) {
                        // A failed send is rethrown as an unchecked exception on the vehicle's
                        // thread.
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    EmergencyAgent centre;
    /**
     * Set on the centre's thread inside run and read by the tests after shutdown; it outlives the
     * transaction's removal from rescueActions.
     */
    EventHandlingTransaction eht;
    /**
     * Holds one entry per tick: the transaction's state while Accident1 is still in rescueActions,
     * and null once it has left. The centre's thread writes to it, so it is synchronized.
     */
    final List<Object> states = Collections.synchronizedList(new ArrayList<Object>());

    /** Runs the centre on Accident1 for 30 ticks; each vehicle is "container/agent". */
    private void run(String name, int wounded, String... vehicles) throws Exception {
        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName(name);
        for (String[] s : new String[][] {{"gis/client", "lormero.service.gis.client.GISClientService"},
                {"container/directory", "lormero.container.sysservice.directory.DirectoryService"}}) {
            ServiceInfo si = new ServiceInfo();
            si.setName(s[0]);
            si.setMainClass(s[1]);
            cs.getServiceInfo().add(si);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IXAgentClass", "ix.weldezo.test.planner.StandInIXAgent");
        // The planner agent receives its IXAgentClass as an agent parameter.
        cs.addAgent("Planner", "across.agents.emergency.planner.WeldeZoPlannerAgent", new ArrayList<String>(), params);
        cs.addAgent("centre", EmergencyAgent.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        List<AgentContainer> cons = new ArrayList<AgentContainer>(Arrays.asList(Platform.createContainer(cs)));
        for (String v : vehicles) {
            ContainerStartup vs = new ContainerStartup();
            // Each vehicle spec is split at '/', so police-team-r/refusing gives container
            // police-team-r and agent refusing.
            vs.setName(v.split("/")[0]);
            vs.addAgent(v.split("/")[1], Vehicle.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
            cons.add(Platform.createContainer(vs));
        }
        Thread.sleep(500);
        centre = (EmergencyAgent) cons.get(0).getAgentManager().getAgentInstance("centre");
        final EntityDescriptor ed = new EntityDescriptor();
        ed.confParamsString = new LinkedHashMap<String, String>();
        // Gives the centre the planner's agent name, which matches the Planner agent added above.
        ed.confParamsString.put("EMERGENCY_CENTRE_PLANNER_NAME", "Planner");
        final SimulationObjectDescription sod = new SimulationObjectDescription();
        sod.setName("Accident1");
        sod.setNumberOfWounded(wounded);
        sod.setLocation(new SimulationObjectDescription.Location());
        sod.getLocation().startLocation = "A";
        sod.getLocation().endLocation = "B";
        // Configuration, driver registration and the accident are all queued as one event on the
        // centre's thread.
        centre.addEvent(() -> {
            centre.handleConfiguration(ed);
            // Vehicle i-1 lives in container i, because the centre's container comes first in
            // cons.
            for (int i = 1; i < cons.size(); i++) {
                centre.schedulingKnowledge.driversAddresses.add(cons.get(i).getAgentManager()
                        .getAgentInstance(vehicles[i - 1].split("/")[1]).getAddress());
            }
            centre.handleAccident(sod);
            eht = centre.rescueActions.get("Accident1");
        });
        for (int i = 0; i < 30; i++) {
            centre.addEvent(() -> {
                // Each event advances simulated time by one second and then samples the state; the
                // 100 ms pause between ticks lets vehicle replies arrive.
                centre.handleTopic("SIMULATION_TIME_UPDATE_1_SECOND", null, null);
                states.add(centre.rescueActions.containsKey("Accident1") ? eht.state : null);
            });
            Thread.sleep(100);
        }
        // A short wait lets the last queued events finish before every container is shut down, the
        // centre's first.
        Thread.sleep(200);
        for (AgentContainer c : cons) {
            c.shutdown();
        }
    }

    /**
     * No vehicle is there: the police-team of the first plan cannot be scheduled, so the planner
     * (stand-in) is asked again without it, has no plan, and each restart fails the same way.
     */
    @Test(timeout = 20000)
    public void planThePlannerCannotFillIsRetriedAndFails() throws Exception {
        run("retry-centre", 0);
        // Exactly one sampled tick shows SCHEDULING and at least five show PLANNING, so the
        // planner was asked repeatedly.
        assertEquals(states.toString(), 1, Collections.frequency(states, EventHandlingTransaction.TransactionState.SCHEDULING));
        assertTrue(states.toString(), Collections.frequency(states, EventHandlingTransaction.TransactionState.PLANNING) >= 5);
        assertEquals(Arrays.asList("police-team"), eht.rescueTask.getUnavailableResources());
    }

    /** The only police team refuses: it counts as not scheduled, and the planner is asked without it. */
    @Test(timeout = 20000)
    public void driverWithoutOfferIsReplannedWithout() throws Exception {
        run("refused-centre", 0, "police-team-r/refusing");
        // police-team is the only resource recorded as unavailable.
        assertEquals(Arrays.asList("police-team"), eht.rescueTask.getUnavailableResources());
    }

    /** No storage offers the doctor: the replan leaves the doctor out and the police team sets off. */
    @Test(timeout = 20000)
    public void materialWithoutOfferIsReplannedWithout() throws Exception {
        run("material-centre", 1, "police-team-m/bidding", "ambulance-m/bidding");
        // EXECUTING must be seen in at least one of the 30 samples.
        assertTrue(states.toString(), states.contains(EventHandlingTransaction.TransactionState.EXECUTING));
    }

    /** The police team fails its first activity: the activity after it fails too and the rescue ends. */
    @Test(timeout = 20000)
    public void failedActivityEndsTheRescue() throws Exception {
        run("failed-centre", 0, "police-team-f/bidding");
        // A null sample means Accident1 left rescueActions within the 30 ticks.
        assertTrue(states.toString(), states.contains(null));
    }
}
