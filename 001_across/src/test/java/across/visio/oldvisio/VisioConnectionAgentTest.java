/*
 * Starts a platform with a master container running GISServerService and a VisioConnectionAgent,
 * and a truck container from Recorder with a gis/client service and a driver agent. It then pushes
 * entity, configuration, position, action, page, contract and batch topics through the server and
 * client shells. It polls Visualizer.visio's objects, positions, actions, agent infos and texts
 * until they match the expected strings. A handler on the root logger collects every record that
 * carries a throwable, and the last check requires that list to be empty. Order matters: the test
 * first waits for the agent to subscribe to ENTITY_LOGOUT, and it sends CONFIGURATION before the
 * entity logins it expects to be placed.
 */
package across.visio.oldvisio;

import static org.junit.Assert.assertEquals;

import across.data.Batch;
import across.data.Page;
import across.data.PublicParams;
import across.data.TransportBatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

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

    /**
     * Polls every 20 ms, up to 250 times (about 5 s), then asserts the last value read. A failure
     * therefore shows the last observed string.
     */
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
        List<String> uncaught = Collections.synchronizedList(new ArrayList<String>());
        // The root logger is used so that records from any logger are caught.
        Logger.getLogger("").addHandler(new Handler() {
            public void publish(LogRecord r) {
                if (r.getThrown() != null) uncaught.add(r.getLoggerName() + " " + r.getThrown());
            }
            public void flush() {}
            public void close() {}
        });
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
            // The loop ends on subscription or after about 5 s. A timeout here fails nothing by
            // itself, only the later checks.
            for (int i = 0; i < 250 && !gis.hasSomeSubscriber("ENTITY_LOGOUT"); i++) {
                Thread.sleep(20);
            }
            // Slot 1 and the viewer name "early". The login is sent before the configuration.
            EntityRecord early = new EntityRecord("vcaEarly", null, null, 0);
            early.indexToSlotArray = 1;
            early.entityDescriptor.confParamsString.put("ENTITY_VISIO_NAME", "early");
            gis.sendTopicToLocal("ENTITY_LOGGED", early); // before the configuration: comes again as a current entity
            Configuration conf = new Configuration();
            // Three entities, which matches the size of the EntitiesPositionInfo at 421.
            conf.setMaxEntities(3);
            gis.sendTopicToLocal("CONFIGURATION", conf);
            EntityRecord er = new EntityRecord("vcaTruck", null, null, 0);
            er.address = truck.getContainerAddress();
            er.indexToSlotArray = 2;
            er.entityDescriptor.confParamsString.put("ENTITY_VISIO_NAME", "truck1");
            gis.sendTopicToLocal("ENTITY_LOGGED", er);
            // Sent only to "visio". The expected state later gives early viewer id 1, after truck1
            // at id 0.
            gis.sendTopicToLocal("CURRENT_ENTITIES", early, "visio");
            EntitiesPositionInfo epi = new EntitiesPositionInfo(3, 0);
            // Slot 2 belongs to truck1, and its position is expected under viewer id 0 as [10.0,
            // 20.0].
            epi.x[2] = 10;
            epi.y[2] = 20;
            gis.sendTopicToLocal("POSITION_UPDATE", epi);
            // The driver's action "21" is expected in the actions as "0 driver 21", tied to the
            // truck's viewer id 0.
            client.submitTopicToServer("VISIO_ACTION", "21", driver.getAddress().toString());
            Page page = new Page();
            page.setName("driver");
            page.setAddress(driver.getAddress());
            page.setPublicParams(new PublicParams());
            page.getPublicParams().setType("Driver");
            client.submitTopicToServer("PAGE_UPDATE", page);
            // visio stays null until the viewer connection exists, and "" keeps the polling going.
            // A missing position reads as [0.0, 0.0].
            await("{0=truck1, 1=early} [10.0, 20.0] [0 driver 21] {driver={Type=Driver}}", () -> Visualizer.visio == null ? ""
                    : Visualizer.visio.objects + " " + Arrays.toString(Arrays.copyOf(Visualizer.visio.positions.getOrDefault((short) 0, new double[2]), 2))
                    + " " + Visualizer.visio.actions + " " + Visualizer.visio.agentInfos);
            // The batch info for r1 is started before the r1 contract and the lost batch are sent.
            Visualizer.visio.getCallbackListener().visioBatchInfoStart("r1");
            TransportBatch tb = new TransportBatch();
            tb.setBatchid(9);
            client.submitTopicToServer("NEW_CONTRACT", Arrays.asList(tb), "r1");
            Batch b = new Batch();
            b.setBatchid(9);
            b.setComodityName("water");
            client.submitTopicToServer("BATCH_LEFT_IN_SPACE", new LinkedList<Batch>(Arrays.asList(b)));
            // The text is keyed by the truck's position and names the truck container and the
            // commodity water.
            await("<b>stolen <r>from <b>vcaTruck:<n><r>water (0)<n>", () -> Visualizer.visio.texts.get("batch 10.0,20.0"));
            client.submitTopicToServer("PAGE_REMOVED", page);
            gis.sendTopicToLocal("ENTITY_LOGOUT", er);
            // After the page is removed and truck1 logs out, only early remains, no agent info is
            // left, and no exception was logged.
            await("{1=early} {} []", () -> Visualizer.visio.objects + " " + Visualizer.visio.agentInfos + " " + uncaught);
        } finally {
            // Both containers are shut down even when an assertion fails.
            truck.shutdown();
            master.shutdown();
        }
    }
}
