/*
 * Tests the EntityManagerAgent on a master built by ServerProbe, advancing simulated time by
 * sending SIMULATION_TIME_UPDATE itself. Setup writes a scenario with two entities from one
 * template and a config that names it. It then starts the manager, waits for its configuration and
 * starts the scenario. Tests advance time to bring the entities in, then watch ENTITY_LOGGED,
 * ENTITY_LOGOUT and SIMULATION_STARTED on the probe and the records the EntityProbeAgent instances
 * make. Each test uses fresh container names, so one test cannot clash with what another left
 * behind.
 */
package cyvobex.simulation.entitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import lormero.container.AgentContainer;
import lormero.ontology.AgentInfo;
import lormero.platform.Platform;
import lormero.util.LormeroXMLtools;

import cyvobex.simulation.ServerProbe;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.Scenario;
import cyvobex.simulation.ontology.entity.EntityTypeDescriptor;

/** The main scenario played by the EntityManagerAgent, entity login and logout, kill all. */
public class EntityManagerAgentTest {

    /**
     * Static so it keeps counting across test instances; the prefixes em1, em2 and so on name the
     * master and entity containers of each test.
     */
    private static int run = 0;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    private AgentContainer master;
    private ServerProbe probe;
    private EntityManagerAgent manager;
    private String prefix;

    @Before
    public void startMaster() throws Exception {
        prefix = "em" + (++run);
        // Template TPL starts one EntityProbeAgent named after its container, with param P set to
        // container/V. Entity a uses V=1, entity b uses V=7 with a StartTimeDiff of 3000, and both
        // set Q from V.
        File scenario = ServerProbe.write(folder.newFile("s.xml"), "<Scenario><EntityStartupTemplate Name='TPL'>"
                + "<Agent Name='%CONTAINER_NAME%-agent' MainClass='" + EntityProbeAgent.class.getName() + "'><Param Name='P' Value='%CONTAINER_NAME%/%V%'/></Agent>"
                + "<Service Name='gis/client' MainClass='lormero.service.gis.client.GISClientService'/></EntityStartupTemplate>"
                + "<Entity ContainerName='" + prefix + "a' EntityTypeName='T' UseEntityStartupTemplateName='TPL'><Variable Name='%V%' ReplaceWith='1'/>"
                + "<Param Name='Q' Type='Integer' Value='%V%'/></Entity>"
                + "<Entity ContainerName='" + prefix + "b' EntityTypeName='T' UseEntityStartupTemplateName='TPL' StartTimeDiff='3000'><Variable Name='%V%' ReplaceWith='7'/>"
                + "<Param Name='Q' Type='Integer' Value='%V%'/></Entity></Scenario>");
        File config = ServerProbe.write(folder.newFile("c.xml"), "<Configuration><WorldDimension WorldMaxX='10' WorldMaxY='10' WorldMaxZ='10'/>"
                + "<EntityType Name='T' VisioTypeName='T'/><SimulationScenario MainScenario='" + scenario.getPath() + "'/></Configuration>");
        master = ServerProbe.master(prefix, config);
        probe = ServerProbe.probe(master);
        probe.subscribe("ENTITY_LOGGED", "ENTITY_LOGOUT", "SIMULATION_STARTED");
        // DESCRIPTORS is static and shared by all tests, so it is emptied before the manager can
        // create any entity.
        EntityProbeAgent.DESCRIPTORS.clear();
        AgentInfo ai = new AgentInfo();
        ai.setName("manager");
        ai.setMainClass(EntityManagerAgent.class.getName());
        manager = (EntityManagerAgent) master.startAgent(ai);
        // Waits, bounded only by the 60 s rule timeout, until the manager has read its
        // configuration.
        while (manager.configuration == null) {
            Thread.sleep(20);
        }
        // The clock is set to 0 before startScenario, which is expected to announce
        // SIMULATION_STARTED with true.
        time(0);
        manager.addEvent(manager::startScenario);
        assertEquals("true", probe.next("SIMULATION_STARTED")[0]);
    }

    @After
    public void stop() {
        // Shuts the entity containers first, then the master; a container that is already gone, as
        // after kill all, is skipped.
        for (String name : new String[]{prefix + "a", prefix + "b", prefix}) {
            AgentContainer c = Platform.getContainer(name);
            if (c != null) {
                c.shutdown();
            }
        }
    }

    private void time(long ms) {
        probe.getGISShell().sendTopicToLocal("SIMULATION_TIME_UPDATE", Long.toString(ms));
    }

    /** Waits for both entities to log in and returns their records. */
    private EntityRecord[] playBoth() throws Exception {
        // Entity a logs in by time 1000. At 2000, given 300 ms to react, container b must still be
        // absent, and at 3000 b logs in.
        time(1000);
        EntityRecord a = (EntityRecord) probe.next("ENTITY_LOGGED")[0];
        time(2000);
        Thread.sleep(300);
        assertNull(Platform.getContainer(prefix + "b"));
        time(3000);
        EntityRecord b = (EntityRecord) probe.next("ENTITY_LOGGED")[0];
        return new EntityRecord[]{a, b};
    }

    @Test
    public void mainScenarioCreatesEntitiesAtTheirTimesFromTheTemplate() throws Exception {
        EntityRecord[] logged = playBoth();
        assertEquals(prefix + "a", logged[0].containerName);
        // b's start time exceeds a's by its StartTimeDiff: 5000 + 3000 = 8000, and its Q is 7 from
        // %V%.
        assertEquals(5000, logged[0].entityDescriptor.startTime);
        assertEquals(prefix + "b", logged[1].containerName);
        assertEquals(8000, logged[1].entityDescriptor.startTime);
        assertEquals(Integer.valueOf(7), logged[1].entityDescriptor.confParamsInteger.get("Q"));
        Object[] first = EntityProbeAgent.DESCRIPTORS.poll(10, TimeUnit.SECONDS);
        // The template gives the agent name a-agent and the P value a/1, built from
        // %CONTAINER_NAME%/%V% with V=1.
        assertEquals(prefix + "a-agent", first[0]);
        assertEquals(prefix + "a/1", first[1]);
    }

    @Test
    public void reloadBeforeTheFirstEntityPlaysOnlyTheNewScenario() throws Exception {
        String xml = new String(Files.readAllBytes(new File(folder.getRoot(), "s.xml").toPath()), "UTF-8");
        // replaceFirst with the lazy pattern drops only the first entity, a, and leaves b.
        final Scenario withoutA = (Scenario) LormeroXMLtools.unmarshallJAXBObject(Scenario.class,
                new ByteArrayInputStream(xml.replaceFirst("<Entity .*?</Entity>", "").getBytes("UTF-8")));
        // The updated scenario is applied before time moves, so entity a is never created.
        manager.addEvent(() -> manager.mainScenarioPlayer.scenarioUpdated(manager.configuration, withoutA));
        time(1000);
        time(3000);
        assertEquals(prefix + "b", ((EntityRecord) probe.next("ENTITY_LOGGED")[0]).containerName);
    }

    @Test
    public void loginSendsTheDescriptorAndLogoutsEndTheRun() throws Exception {
        EntityRecord[] logged = playBoth();
        // The == check shows the agent received the very descriptor object held in the manager's
        // record.
        assertTrue(EntityProbeAgent.DESCRIPTORS.poll(10, TimeUnit.SECONDS)[2] == logged[0].entityDescriptor);
        assertTrue(EntityProbeAgent.DESCRIPTORS.poll(10, TimeUnit.SECONDS)[2] == logged[1].entityDescriptor);

        Platform.getContainer(prefix + "a").shutdown();
        assertEquals(prefix + "a", ((EntityRecord) probe.next("ENTITY_LOGOUT")[0]).containerName);
        Platform.getContainer(prefix + "b").shutdown();
        assertEquals(prefix + "b", ((EntityRecord) probe.next("ENTITY_LOGOUT")[0]).containerName);
        // Once both entities have logged out, the run is announced as ended with false.
        assertEquals("false", probe.next("SIMULATION_STARTED")[0]);

        // a replay is announced as a run too (no flight plans were recorded: its entities are skipped)
        manager.addEvent(manager::startReplay);
        assertEquals("true", probe.next("SIMULATION_STARTED")[0]);
        time(9000);
        assertEquals("false", probe.next("SIMULATION_STARTED")[0]);
    }

    @Test
    public void killAllEndsTheEntitiesAndTheMaster() throws Exception {
        playBoth();
        probe.getGISShell().sendTopicToLocal("KILL_ALL", "");
        // the master is the platform of the entities, so it is told to quit as well
        long end = System.currentTimeMillis() + 10000;
        // Fails if any of the three containers still exists after 10 s.
        while (Platform.getContainer(prefix) != null || Platform.getContainer(prefix + "a") != null || Platform.getContainer(prefix + "b") != null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void entityWithoutContainerIsLoggedAtOnceAndNamesAreUnique() throws Exception {
        final EntityRecord er = new EntityRecord(prefix + "o", null, new EntityTypeDescriptor(), 0);
        final Exception[] failure = new Exception[1];
        manager.addEvent(() -> {
            try {
                // Both calls run in one event. The second, with the same name, is expected to
                // throw; its exception is kept in failure[0] and checked only after the logout.
                manager.crateNewEntity(er, null);
                manager.crateNewEntity(er, null);
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        assertEquals(er, probe.next("ENTITY_LOGGED")[0]);
        probe.getGISShell().sendTopicToLocal("DESTROY_ENTITY", prefix + "o");
        assertEquals(er, probe.next("ENTITY_LOGOUT")[0]);
        assertTrue(failure[0].getMessage().contains("already exists"));
    }
}
