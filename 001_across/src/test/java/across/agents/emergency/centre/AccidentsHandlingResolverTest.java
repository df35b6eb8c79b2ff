/*
 * Tests the resolver that chooses a single centre to handle an accident. Each Centre agent holds a
 * resolver whose priority comes from the agent's name and which records the name in a shared list
 * when chosen; its idle task passes every incoming message to that resolver. The resolve helper
 * starts a container with the centres, has the initiator begin resolution on its own thread, waits
 * a fixed second, and returns who handled the accident. Two further tests cover both centres
 * starting at once and an EmergencyAgent whose peer's container stops.
 */
package across.agents.emergency.centre;

import static org.junit.Assert.assertEquals;

import across.data.simulation.SimulationObjectDescription;

import lormero.container.AgentContainer;
import lormero.container.agent.CMAgent;
import lormero.container.task.Task;
import lormero.ontology.AgentInfo;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.ontology.ServiceInfo;
import lormero.platform.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class AccidentsHandlingResolverTest {

    /**
     * Centre threads add to this list, so it is synchronized; resolve and the race test clear it
     * before each run.
     */
    static final List<String> handled = Collections.synchronizedList(new ArrayList<String>());

    /** A centre whose priority is the number at the end of its name. */
    public static class Centre extends CMAgent {
        AccidentsHandlingResolver resolver;

        public void init(AgentInfo ai, int initState) {
            // The digits after the first '-' give the priority, so centre-7 gives 7 and other-5
            // gives 5. A name without '-' is parsed whole, and any non-digits throw
            // NumberFormatException.
            final int priority = Integer.parseInt(getName().substring(getName().indexOf('-') + 1));
            resolver = new AccidentsHandlingResolver(this) {
                public int getPriority(SimulationObjectDescription sod) {
                    return priority;
                }

                public void readyForHandling(SimulationObjectDescription sod) {
                    handled.add(getName());
                }
            };
            setIdleTask(new Task(this) {
                protected void handleIncomingMessage(Message m) {
                    // Every message the agent receives goes to the resolver, which carries the
                    // exchange between centres.
                    resolver.incomingMessage(m);
                }
            });
        }
    }

    /** The initiator resolves the accident with the other centres; returns who handles it. */
    private List<String> resolve(String container, String initiator, String... others) throws Exception {
        handled.clear();
        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName(container);
        // Only the initiator and the first other centre are added to the container. With no
        // others, the initiator's name fills both places.
        for (String name : Arrays.asList(initiator, others.length > 0 ? others[0] : initiator)) {
            cs.addAgent(name, Centre.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        }
        AgentContainer c = Platform.createContainer(cs);
        // A fixed 300 ms gives the agents time to run init, which sets the resolver used below.
        Thread.sleep(300);
        final Centre a = (Centre) c.getAgentManager().getAgentInstance(initiator);
        final List<lormero.container.transport.Address> addresses = new ArrayList<lormero.container.transport.Address>();
        for (String other : others) {
            addresses.add(c.getAgentManager().getAgentInstance(other).getAddress());
        }
        final SimulationObjectDescription sod = new SimulationObjectDescription();
        sod.setName("Accident1");
        // Queued on the initiator's thread, with only the other centres' addresses.
        a.addEvent(() -> a.resolver.startResolution(sod, addresses));
        Thread.sleep(1000);
        c.shutdown();
        // A copy is returned so that clearing the shared list later does not change the result.
        return new ArrayList<String>(handled);
    }

    @Test(timeout = 10000)
    public void otherCentreWithHigherPriorityHandles() throws Exception {
        assertEquals(Arrays.asList("centre-7"), resolve("resolve1", "centre-3", "centre-7"));
    }

    @Test(timeout = 10000)
    public void initiatorWithHigherPriorityHandles() throws Exception {
        // Whichever centre starts, the higher priority wins, so centre-7 handles against centre-3.
        assertEquals(Arrays.asList("centre-7"), resolve("resolve2", "centre-7", "centre-3"));
    }

    @Test(timeout = 10000)
    public void equalPrioritiesLeaveOneHandler() throws Exception {
        // With equal priorities of 5 and 5, only the number of handlers is checked, not which
        // centre handles.
        assertEquals(1, resolve("resolve3", "centre-5", "other-5").size());
    }

    @Test(timeout = 10000)
    public void singleCentreHandlesAlone() throws Exception {
        // With no addresses to ask, the initiator handles the accident on its own.
        assertEquals(Arrays.asList("centre-1"), resolve("resolve4", "centre-1"));
    }

    /**
     * Both centres start on the same accident; centre-7 takes it as participant before its own
     * initiator hears centre-3's reply, which must then be dropped without an error.
     */
    @Test(timeout = 10000)
    public void bothCentresStartingLeaveOneHandlerAndNoError() throws Exception {
        handled.clear();
        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName("resolve5");
        for (String name : Arrays.asList("centre-7", "centre-3")) {
            cs.addAgent(name, Centre.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        }
        AgentContainer c = Platform.createContainer(cs);
        Thread.sleep(300);
        final List<LogRecord> errors = Collections.synchronizedList(new ArrayList<LogRecord>());
        // Only log records that carry a throwable, from the logger named resolve5.centre-7, count
        // as errors.
        Logger.getLogger("resolve5.centre-7").addHandler(new Handler() {
            public void publish(LogRecord r) {
                if (r.getThrown() != null) errors.add(r);
            }
            public void flush() {}
            public void close() {}
        });
        final Centre a = (Centre) c.getAgentManager().getAgentInstance("centre-7");
        final Centre b = (Centre) c.getAgentManager().getAgentInstance("centre-3");
        final SimulationObjectDescription sod = new SimulationObjectDescription();
        sod.setName("Accident1");
        // centre-7 answers centre-3 before its own request reaches centre-3
        b.addEvent(() -> {
            b.resolver.startResolution(sod, Arrays.asList(a.getAddress()));
            // centre-7's start is queued only after centre-3's startResolution has run on
            // centre-3's thread.
            a.addEvent(() -> a.resolver.startResolution(sod, Arrays.asList(b.getAddress())));
        });
        Thread.sleep(1000);
        c.shutdown();
        // Priority 7 wins, and centre-7 must appear exactly once.
        assertEquals(Arrays.asList("centre-7"), handled);
        assertEquals(0, errors.size());
    }

    /** A centre whose container stops is no longer among the centres asked. */
    @Test(timeout = 10000)
    public void centreThatLeftIsNoLongerAsked() throws Exception {
        Platform.start(0, null, null);
        List<AgentContainer> cons = new ArrayList<AgentContainer>();
        for (String name : Arrays.asList("left-1", "left-2")) {
            ContainerStartup cs = new ContainerStartup();
            cs.setName(name);
            for (String[] s : new String[][] {{"gis/client", "lormero.service.gis.client.GISClientService"},
                    {"container/directory", "lormero.container.sysservice.directory.DirectoryService"}}) {
                ServiceInfo si = new ServiceInfo();
                si.setName(s[0]);
                si.setMainClass(s[1]);
                cs.getServiceInfo().add(si);
            }
            cs.addAgent(name, EmergencyAgent.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
            cons.add(Platform.createContainer(cs));
        }
        Thread.sleep(500);
        EmergencyAgent a = (EmergencyAgent) cons.get(0).getAgentManager().getAgentInstance("left-1");
        // After 500 ms each of the two agents knows exactly one other emergency agent.
        assertEquals(1, a.otherEmergencyAgents.size());
        cons.get(1).shutdown();
        Thread.sleep(500);
        // Both containers are down by the time the count is read from the test thread.
        cons.get(0).shutdown();
        assertEquals(0, a.otherEmergencyAgents.size());
    }
}
