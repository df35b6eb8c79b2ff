package across.agents.emergency.centre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import across.data.simulation.SimulationObjectDescription;

import lormero.container.AgentContainer;
import lormero.ontology.ContainerStartup;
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

    /**
     * No vehicle is there: the police-team of the first plan cannot be scheduled, so the planner
     * (stand-in) is asked again without it, has no plan, and each restart fails the same way.
     */
    @Test(timeout = 20000)
    public void planThePlannerCannotFillIsRetriedAndFails() throws Exception {
        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName("retry-centre");
        for (String[] s : new String[][] {{"gis/client", "lormero.service.gis.client.GISClientService"},
                {"container/directory", "lormero.container.sysservice.directory.DirectoryService"}}) {
            ServiceInfo si = new ServiceInfo();
            si.setName(s[0]);
            si.setMainClass(s[1]);
            cs.getServiceInfo().add(si);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("IXAgentClass", "ix.weldezo.test.planner.StandInIXAgent");
        cs.addAgent("Planner", "across.agents.emergency.planner.WeldeZoPlannerAgent", new ArrayList<String>(), params);
        cs.addAgent("centre", EmergencyAgent.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        AgentContainer c = Platform.createContainer(cs);
        Thread.sleep(500);
        final EmergencyAgent centre = (EmergencyAgent) c.getAgentManager().getAgentInstance("centre");
        final EntityDescriptor ed = new EntityDescriptor();
        ed.confParamsString = new LinkedHashMap<String, String>();
        ed.confParamsString.put("EMERGENCY_CENTRE_PLANNER_NAME", "Planner");
        final SimulationObjectDescription sod = new SimulationObjectDescription();
        sod.setName("Accident1");
        sod.setLocation(new SimulationObjectDescription.Location());
        sod.getLocation().startLocation = "A";
        sod.getLocation().endLocation = "B";
        centre.addEvent(() -> {
            centre.handleConfiguration(ed);
            centre.handleAccident(sod);
        });
        final List<Object> states = Collections.synchronizedList(new ArrayList<Object>());
        for (int i = 0; i < 30; i++) {
            centre.addEvent(() -> {
                centre.handleTopic("SIMULATION_TIME_UPDATE_1_SECOND", null, null);
                states.add(centre.rescueActions.get("Accident1").state);
            });
            Thread.sleep(100);
        }
        Thread.sleep(200);
        c.shutdown();
        assertEquals(states.toString(), 1, Collections.frequency(states, EventHandlingTransaction.TransactionState.SCHEDULING));
        assertTrue(states.toString(), Collections.frequency(states, EventHandlingTransaction.TransactionState.PLANNING) >= 5);
        assertEquals(Arrays.asList("police-team"), centre.rescueActions.get("Accident1").rescueTask.getUnavailableResources());
    }
}
