package across.agents.emergency.centre;

import static org.junit.Assert.assertEquals;

import across.data.simulation.SimulationObjectDescription;

import lormero.container.AgentContainer;
import lormero.container.agent.CMAgent;
import lormero.container.task.Task;
import lormero.ontology.AgentInfo;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.platform.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class AccidentsHandlingResolverTest {

    static final List<String> handled = Collections.synchronizedList(new ArrayList<String>());

    /** A centre whose priority is the number at the end of its name. */
    public static class Centre extends CMAgent {
        AccidentsHandlingResolver resolver;

        public void init(AgentInfo ai, int initState) {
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
        for (String name : Arrays.asList(initiator, others.length > 0 ? others[0] : initiator)) {
            cs.addAgent(name, Centre.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        }
        AgentContainer c = Platform.createContainer(cs);
        Thread.sleep(300);
        final Centre a = (Centre) c.getAgentManager().getAgentInstance(initiator);
        final List<lormero.container.transport.Address> addresses = new ArrayList<lormero.container.transport.Address>();
        for (String other : others) {
            addresses.add(c.getAgentManager().getAgentInstance(other).getAddress());
        }
        final SimulationObjectDescription sod = new SimulationObjectDescription();
        sod.setName("Accident1");
        a.addEvent(() -> a.resolver.startResolution(sod, addresses));
        Thread.sleep(1000);
        c.shutdown();
        return new ArrayList<String>(handled);
    }

    @Test(timeout = 10000)
    public void otherCentreWithHigherPriorityHandles() throws Exception {
        assertEquals(Arrays.asList("centre-7"), resolve("resolve1", "centre-3", "centre-7"));
    }

    @Test(timeout = 10000)
    public void initiatorWithHigherPriorityHandles() throws Exception {
        assertEquals(Arrays.asList("centre-7"), resolve("resolve2", "centre-7", "centre-3"));
    }

    @Test(timeout = 10000)
    public void equalPrioritiesLeaveOneHandler() throws Exception {
        assertEquals(1, resolve("resolve3", "centre-5", "other-5").size());
    }

    @Test(timeout = 10000)
    public void singleCentreHandlesAlone() throws Exception {
        assertEquals(Arrays.asList("centre-1"), resolve("resolve4", "centre-1"));
    }
}
