/*
 * Tests the EntitySimulatorAgent on a master container started with a given cycle period, adding
 * entity containers as GIS clients when a test needs them. Entities log in through ENTITY_LOGGED
 * topics sent directly with hand-built records, and Sink listeners collect the topics that the
 * server or a client receives. The tests cover the clock and its speed, pausing, command routing
 * through an entity behaviour, spherical sensing and crash reporting.
 */
package cyvobex.simulation.entitysimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.Configuration;
import cyvobex.simulation.ontology.SensorDescription;
import cyvobex.simulation.ontology.SensoryData;
import cyvobex.simulation.ontology.SensoryDataRecord;
import cyvobex.simulation.ontology.WorldDimension;
import cyvobex.simulation.ontology.entity.EntityTypeDescriptor;
import lormero.container.AgentContainer;
import lormero.container.transport.Address;
import lormero.ontology.ContainerStartup;
import lormero.ontology.LormeroParam;
import lormero.platform.Platform;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;
import lormero.visio3D.PlanUpdate;

public class EntitySimulatorTest {

    /** Stands still at X of the entity's Double params and answers each command with "done". */
    public static class Placed implements EntityBehaviour {
        private ControlLink link;
        private final EntityState state = new EntityState();

        public void init(ControlLink link, EntityRecord er, WorldDimension wd) {
            this.link = link;
            // The X value given at login sets the x position; the state object is not changed
            // afterwards, so the entity stands still.
            state.position.x = er.entityDescriptor.confParamsDouble.get("X");
        }

        public EntityState updateEntityState(long elapsedTime, long currentTime) {
            return state;
        }

        public void control(Object content, String reason) {
            // Echoes the command with a done prefix and the caller's reason, so the test can match
            // each response to its request.
            link.sendControlResponse("done " + content, reason);
        }

        public void entityCrashed(EntityBehaviour other, long timestamp) {
        }

        public PlanUpdate getPlanUpdate(boolean removeOld) {
            return null;
        }

        public void dispose() {
        }
    }

    /** Keeps the topics it gets as {topic, content, reason}. */
    static class Sink implements GISTopicListener, GISTopicServerListenerWithoutLogin {
        /**
         * Filled by listener callbacks while a test thread waits on it, hence a blocking queue.
         */
        final BlockingQueue<Object[]> seen = new LinkedBlockingQueue<Object[]>();

        public void handleTopic(String topic, Object content, String reason) {
            seen.add(new Object[]{topic, content, reason});
        }

        public void handleTopic(String topic, Object content, String reason, String remote, Address address) {
            // Server-side callbacks drop the remote container and address, so both kinds of topic
            // land in one queue.
            handleTopic(topic, content, reason);
        }

        public void addEvent(Runnable e) {
            // Runs the event at once on the calling thread.
            e.run();
        }

        /** @return the next topic of that name within 5 s */
        Object[] next(String topic) throws InterruptedException {
            // Topics with other names are taken and dropped along the way. The wait fails only
            // when 5 s pass with no topic at all, so a steady stream of other topics keeps it
            // waiting.
            for (Object[] t; (t = seen.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (t[0].equals(topic)) {
                    return t;
                }
            }
            throw new AssertionError("no " + topic);
        }
    }

    private final List<AgentContainer> containers = new ArrayList<AgentContainer>();
    private GISServerService.Shell gis;
    private final Sink server = new Sink();

    @After
    public void stop() {
        // Reverse order shuts the entity containers before the master they joined.
        for (int i = containers.size() - 1; i >= 0; i--) {
            containers.get(i).shutdown();
        }
        // The crash test reads crash.log from the working directory; deleting it after every test
        // keeps one test's lines out of the next.
        new File("crash.log").delete();
    }

    /** Starts a master container with the simulator, configured with the cycle period, and subscribes server to the topics. */
    private EntitySimulatorAgent startServer(String name, long period, String... topics) throws Exception {
        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName(name);
        cs.addService("gis/master", GISServerService.class.getName(), new ArrayList<String>());
        cs.addAgent("simulator", EntitySimulatorAgent.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        AgentContainer c = Platform.createContainer(cs);
        containers.add(c);
        gis = (GISServerService.Shell) c.getServiceManager().getService(null, "gis/master");
        // Waits until the simulator agent shows itself subscribed to POSITION_UPDATE_REQUEST
        // before any topic is sent to it.
        while (!gis.hasSomeSubscriber("POSITION_UPDATE_REQUEST")) {
            Thread.sleep(10);
        }
        for (String topic : topics) {
            gis.subscribeTopic(topic, server);
        }
        Configuration conf = new Configuration();
        conf.setSimulationCyclePeriod(period);
        // The configuration sets only the cycle period, which is 50 ms in every test here.
        gis.sendTopicToLocal("CONFIGURATION", conf, "simulator");
        return (EntitySimulatorAgent) c.getAgentManager().getAgentInstance("simulator");
    }

    /** Starts an entity container and subscribes sink to the topic there. */
    private GISClientService.Shell startClient(String name, Sink sink, String topic) throws Exception {
        ContainerStartup cs = new ContainerStartup();
        cs.setName(name);
        cs.addService("gis/client", GISClientService.class.getName(), new ArrayList<String>());
        AgentContainer c = Platform.createContainer(cs);
        containers.add(c);
        GISClientService.Shell shell = (GISClientService.Shell) c.getServiceManager().getService(null, "gis/client");
        shell.subscribeTopic(topic, sink);
        return shell;
    }

    private void login(String name, Class<?> behaviour, double x, double crashRange, String linkedTo, int slot) {
        // The type name is TYPE_ plus the entity name, and the behaviour is given by class name.
        // crashRange goes into the descriptor; tests that are not about crashes pass -1.
        EntityRecord er = new EntityRecord(name, linkedTo, new EntityTypeDescriptor("TYPE_" + name, behaviour.getName(), "V",
                crashRange, Double.POSITIVE_INFINITY, 0, null, null, null, null, null, null, null), 0);
        er.entityDescriptor.confParamsDouble.put("X", x);
        // The slot index and the visio ID get the same number, which differs for each entity
        // within a test.
        er.indexToSlotArray = slot;
        er.visioID = (short) slot;
        gis.sendTopicToLocal("ENTITY_LOGGED", er);
    }

    @Test(timeout = 20000)
    public void secondUpdatesAtEachWholeSecondAtTenTimesSpeed() throws Exception {
        // Uses a cycle period of 50 ms; the server sink sees speed changes, time updates and
        // whole-second updates.
        startServer("sim-time", 50, "SIMULATION_SPEED_CHANGED", "SIMULATION_TIME_UPDATE", "SIMULATION_TIME_UPDATE_1_SECOND");
        // Codes above 10 x run at 10 x.
        gis.sendTopicToLocal("SET_SIMULATION_SPEED", "100000");
        assertEquals("40960", server.next("SIMULATION_SPEED_CHANGED")[1]);
        long start = System.currentTimeMillis();
        List<Object[]> got = new ArrayList<Object[]>();
        Object[] t;
        do {
            // Collects every topic in order until a whole-second update of at least 5000 ms
            // arrives.
            got.add(t = server.seen.poll(5, TimeUnit.SECONDS));
        } while (!t[0].equals("SIMULATION_TIME_UPDATE_1_SECOND") || Long.parseLong((String) t[1]) < 5000);
        long lastSecond = -1;
        // Walks pairs of consecutive topics; the last topic has no successor and is skipped.
        for (int i = 0; i < got.size() - 1; i++) {
            boolean second = got.get(i + 1)[0].equals("SIMULATION_TIME_UPDATE_1_SECOND");
            long time = Long.parseLong((String) got.get(i)[1]);
            // Checks begin once the first whole-second update has set lastSecond. With lastSecond
            // 2, an update at 3040 gives 3 != 2, so the next topic must be the whole-second update
            // reading 3040; an update at 2950 must not be followed by one.
            if (got.get(i)[0].equals("SIMULATION_TIME_UPDATE") && lastSecond >= 0) {
                // A time update is followed by a second update of the same time exactly when its whole second is new.
                assertEquals(time / 1000 != lastSecond, second);
                assertTrue(!second || got.get(i + 1)[1].equals(got.get(i)[1]));
            }
            if (second) {
                lastSecond = time / 1000;
            }
        }
        // At the 10 x the comment above names, 5000 simulated ms take about 500 ms, so 2000 ms
        // leaves headroom.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test(timeout = 20000)
    public void pauseStopsTheClock() throws Exception {
        final EntitySimulatorAgent agent = startServer("sim-pause", 50, "SIMULATION_TIME_UPDATE");
        server.next("SIMULATION_TIME_UPDATE");
        agent.addEvent(() -> agent.pause(true));
        // Lets updates already on their way arrive, then drains the queue and keeps the last time
        // seen.
        Thread.sleep(200);
        long before = 0;
        for (Object[] t; (t = server.seen.poll()) != null; ) {
            before = Long.parseLong((String) t[1]);
        }
        Thread.sleep(500);
        // Nothing may arrive during 500 ms while paused.
        assertNull(server.seen.poll());
        agent.addEvent(() -> agent.pause(false));
        long after = Long.parseLong((String) server.next("SIMULATION_TIME_UPDATE")[1]);
        // About 700 ms of wall time passed during the pause, so a clock resuming within 300 ms of
        // where it stopped shows it did not run meanwhile.
        assertTrue(after - before < 300);
    }

    @Test(timeout = 20000)
    public void commandReachesTheBehaviourAndItsResponseTheEntityAndItsLinkedEntity() throws Exception {
        startServer("sim-control", 50);
        Sink car = new Sink();
        Sink driver = new Sink();
        GISClientService.Shell carShell = startClient("car1", car, "ENTITY_CONTROL");
        startClient("driver1", driver, "ENTITY_CONTROL");
        login("car1", Placed.class, 0, -1, null, 0);
        // driver1 is linked to car1 and takes its own slot; both use crash range -1.
        login("driver1", Placed.class, 0, -1, "car1", 1);
        carShell.submitTopicToServer("ENTITY_CONTROL", "GO", "r1");
        Object[] response = car.next("ENTITY_CONTROL");
        assertEquals("done GO", response[1]);
        assertEquals("r1", response[2]);
        // The reply reaches the commanding entity with its reason r1, and also reaches the entity
        // linked to it.
        assertEquals("done GO", driver.next("ENTITY_CONTROL")[1]);
    }

    @Test(timeout = 20000)
    public void sphericalSensorSeesPlacedEntitiesWithinItsRange() throws Exception {
        startServer("sim-sense", 50);
        Sink eye = new Sink();
        GISClientService.Shell eyeShell = startClient("eye", eye, "SENSORY_DATA");
        login("eye", Placed.class, 0, -1, null, 0);
        login("near", Placed.class, 10, -1, null, 1);
        login("far", Placed.class, 100, -1, null, 2);
        // ghost sits at the same point as eye but uses VoidBehaviour.
        login("ghost", VoidBehaviour.class, 0, -1, null, 3);
        SensorDescription sd = new SensorDescription();
        sd.setSensorType("spherical");
        LormeroParam range = new LormeroParam();
        // A single param with value 50 serves as the sensor's range.
        range.setValue("50");
        sd.getLormeroParam().add(range);
        eyeShell.submitTopicToServer("REGISTER_SENSOR", sd);
        SensoryData data = (SensoryData) eye.next("SENSORY_DATA")[1];
        assertEquals(1, data.sensor.size());
        List<String> seen = new ArrayList<String>();
        for (SensoryDataRecord sdr : data.sensor.get(0).sensoryDataRecord) {
            seen.add(sdr.targetContainerName + " " + sdr.targetEntityType + " " + sdr.targetX);
        }
        // Only near is expected: far at 100 lies outside range 50, eye does not list itself, and
        // ghost is left out.
        assertEquals("[near TYPE_near 10.0]", seen.toString());
    }

    @Test(timeout = 20000)
    public void crashIsReportedOnceForAPairAndNotForEntitiesThatCannotCrash() throws Exception {
        startServer("sim-crash", 50, "ENTITY_CRASH", "SIMULATION_TIME_UPDATE");
        // b and a are 1 apart with crash range 5, while c at 2 gets negative infinity as its
        // range.
        login("b", Placed.class, 1, 5, null, 0);
        login("a", Placed.class, 0, 5, null, 1);
        login("c", Placed.class, 2, Double.NEGATIVE_INFINITY, null, 2);
        Object[] crash = server.next("ENTITY_CRASH");
        // Expects one report naming a as the content and b as the reason.
        assertEquals("a", crash[1]);
        assertEquals("b", crash[2]);
        for (int i = 0; i < 5; i++) {
            // The next five topics must all be time updates, so there is no second report for the
            // pair and none for c.
            assertEquals("SIMULATION_TIME_UPDATE", server.seen.poll(5, TimeUnit.SECONDS)[0]);
        }
        // The crash is also expected as a line in crash.log in the working directory.
        assertTrue(new String(Files.readAllBytes(Paths.get("crash.log")), "UTF-8").contains("Entity a has crashed with b\n"));
    }
}
