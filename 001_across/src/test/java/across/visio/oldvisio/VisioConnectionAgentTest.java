package across.visio.oldvisio;

import static org.junit.Assert.assertEquals;

import across.data.Page;
import across.data.PublicParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import lormero.container.AgentContainer;
import lormero.ontology.ContainerStartup;
import lormero.platform.Platform;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.Recorder;

import cyvobex.simulation.global.EntitiesPositionInfo;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.Configuration;

import org.junit.Test;

/** The 3D viewer connection (its stand-in) as VisioConnectionAgent drives it from the entity topics. */
public class VisioConnectionAgentTest {

    private static void await(String expected, Callable<String> actual) throws Exception {
        String s = null;
        for (int i = 0; i < 250 && !expected.equals(s); i++) {
            Thread.sleep(20);
            s = actual.call();
        }
        assertEquals(expected, s);
    }

    @Test
    public void viewerFollowsEntityLoginPositionActionAndLogout() throws Exception {
        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName("vcaMaster");
        cs.addService("gis/master", GISServerService.class.getName(), new ArrayList<String>());
        cs.addAgent("visio", VisioConnectionAgent.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        AgentContainer master = Platform.createContainer(cs);
        AgentContainer truck = Recorder.container("vcaTruck", "gis/client", GISClientService.class, "driver");
        try {
            Recorder driver = Recorder.agent(truck, "driver");
            GISServerService.Shell gis = (GISServerService.Shell) master.getServiceManager()
                    .getService(master.getAgentManager().getAgentInstance("visio"), "gis/master");
            GISClientService.Shell client = (GISClientService.Shell) truck.getServiceManager().getService(driver, "gis/client");
            for (int i = 0; i < 250 && !gis.hasSomeSubscriber("ENTITY_LOGOUT"); i++) {
                Thread.sleep(20);
            }
            Configuration conf = new Configuration();
            conf.setMaxEntities(3);
            gis.sendTopicToLocal("CONFIGURATION", conf);
            EntityRecord er = new EntityRecord("vcaTruck", null, null, 0);
            er.address = truck.getContainerAddress();
            er.indexToSlotArray = 2;
            er.entityDescriptor.confParamsString.put("ENTITY_VISIO_NAME", "truck1");
            gis.sendTopicToLocal("ENTITY_LOGGED", er);
            EntitiesPositionInfo epi = new EntitiesPositionInfo(3, 0);
            epi.x[2] = 10;
            epi.y[2] = 20;
            gis.sendTopicToLocal("POSITION_UPDATE", epi);
            client.submitTopicToServer("VISIO_ACTION", "21", driver.getAddress().toString());
            Page page = new Page();
            page.setName("driver");
            page.setAddress(driver.getAddress());
            page.setPublicParams(new PublicParams());
            page.getPublicParams().setType("Driver");
            client.submitTopicToServer("PAGE_UPDATE", page);
            await("{0=truck1} [10.0, 20.0] [0 driver 21] {driver={Type=Driver}}", () -> Visualizer.visio == null ? ""
                    : Visualizer.visio.objects + " " + Arrays.toString(Arrays.copyOf(Visualizer.visio.positions.getOrDefault((short) 0, new double[2]), 2))
                    + " " + Visualizer.visio.actions + " " + Visualizer.visio.agentInfos);
            client.submitTopicToServer("PAGE_REMOVED", page);
            gis.sendTopicToLocal("ENTITY_LOGOUT", er);
            await("{} {}", () -> Visualizer.visio.objects + " " + Visualizer.visio.agentInfos);
        } finally {
            truck.shutdown();
            master.shutdown();
        }
    }
}
