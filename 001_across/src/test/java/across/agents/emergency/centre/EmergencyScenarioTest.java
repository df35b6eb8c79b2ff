/*
 * Runs the whole emergency scenario from the test resources. A master container hosts the GIS
 * server and client, the directory service and three simulation agents. The test waits up to 60 s
 * for the GIS logout of the entity in container Accident1, then polls the centre until its rescue
 * actions are empty.
 */
package across.agents.emergency.centre;

import static org.junit.Assert.assertTrue;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.container.transport.Address;
import lormero.ontology.ContainerStartup;
import lormero.ontology.ServiceInfo;
import lormero.platform.Platform;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;
import lormero.util.LormeroXMLtools;

import cyvobex.simulation.global.EntityRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EmergencyScenarioTest {

    /**
     * The simulation server plays src/test/resources/emergency: the police team sees the accident,
     * the centre gets a plan from the planner stand-in, the team wins the contract net, repairs the
     * accident until it leaves the simulation, and the rescue ends.
     */
    @Test(timeout = 90000)
    public void oneAccidentIsHandledByOneCentreAndOneVehicle() throws Exception {
        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName("master");
        cs.getLormeroParam().add(LormeroXMLtools.makeLormeroParam("config", "src/test/resources/emergency/configuration.xml"));
        cs.getLormeroParam().add(LormeroXMLtools.makeLormeroParam("autostart", "2"));
        for (String[] s : new String[][] {{"gis/master", "lormero.service.gis.server.GISServerService"},
                {"gis/client", "lormero.service.gis.client.GISClientService"},
                {"container/directory", "lormero.container.sysservice.directory.DirectoryService"}}) {
            ServiceInfo si = new ServiceInfo();
            si.setName(s[0]);
            si.setMainClass(s[1]);
            cs.getServiceInfo().add(si);
        }
        for (String name : new String[] {"configurator.Configurator", "entitysimulator.EntitySimulator", "entitymanager.EntityManager"}) {
            // Each entry gives an agent named after the text following the dot, so
            // "entitysimulator.EntitySimulator" becomes agent EntitySimulator of class
            // cyvobex.simulation.entitysimulator.EntitySimulatorAgent.
            cs.addAgent(name.substring(name.indexOf('.') + 1), "cyvobex.simulation." + name + "Agent", new ArrayList<String>(), new HashMap<String, String>());
        }
        AgentContainer master = Platform.createContainer(cs);
        Agent configurator = master.getAgentManager().getAgentInstance("Configurator");
        // The server shell is obtained on behalf of the Configurator agent.
        GISServerService.Shell gis = (GISServerService.Shell) master.getServiceManager().getService(configurator, "gis/master");
        final CountDownLatch repaired = new CountDownLatch(1);
        // A logout from the entity whose container is Accident1 counts as the accident being
        // repaired; all other logouts are ignored.
        gis.subscribeTopic("ENTITY_LOGOUT", new GISTopicServerListenerWithoutLogin() {
            public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address address) {
                if (((EntityRecord) content).containerName.equals("Accident1")) {
                    repaired.countDown();
                }
            }

            // The handler runs immediately on the calling thread rather than being queued, so the
            // latch is counted down straight from the GIS delivery.
            public void addEvent(Runnable r) {
                r.run();
            }
        });
        try {
            assertTrue("accident not repaired", repaired.await(60, TimeUnit.SECONDS));
            // Looked up only after the accident has left, with both the container and the agent
            // named EmergencyCentre1.
            EmergencyAgent centre = (EmergencyAgent) Platform.getContainer("EmergencyCentre1").getAgentManager()
                    .getAgentInstance("EmergencyCentre1");
            // Polls up to 50 times at 200 ms intervals (about 10 s) for the rescue to end.
            for (int i = 0; i < 50 && !centre.rescueActions.isEmpty(); i++) {
                Thread.sleep(200);
            }
            assertTrue("rescue not ended", centre.rescueActions.isEmpty());
        } finally {
            // Only the master container is shut down here, even if the test fails.
            master.shutdown();
        }
    }
}
