/*
 * Checks topic delivery between a master container running gis/master and client containers
 * running gis/client on one platform. Each test builds its own master and clients, with a Recorder
 * agent in each, through master and client. @After shuts all of them down. Recorder lines read
 * topic, content and extra, and at the master also "from" and the sending container's name. Topic
 * delivery, login and logout replay, and QUIT commands are checked.
 */
package lormero.service.gis.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import lormero.container.AgentContainer;
import lormero.ontology.Command;
import lormero.platform.Platform;
import lormero.service.gis.client.GISClientService;

/** Topics between the master container (gis/master) and client containers (gis/client) of one platform. */
public class GISServerServiceTest {

    /**
     * JUnit makes a new instance for each test, so the list holds only that test's containers.
     * They are shut down even when an assertion fails.
     */
    private final List<AgentContainer> started = new ArrayList<AgentContainer>();
    private Recorder server;
    private GISServerService.Shell serverShell;

    @BeforeClass
    public static void startPlatform() throws Exception {
        Platform.start(0, null, null);
    }

    @After
    public void stopContainers() {
        for (AgentContainer c : started) {
            c.shutdown();
        }
    }

    private void master() throws Exception {
        AgentContainer c = Recorder.container("gisMaster", "gis/master", GISServerService.class, "s");
        started.add(c);
        server = Recorder.agent(c, "s");
        serverShell = (GISServerService.Shell) c.getServiceManager().getService(server, "gis/master");
    }

    private Recorder client(String name) throws Exception {
        AgentContainer c = Recorder.container(name, "gis/client", GISClientService.class, "c");
        started.add(c);
        return Recorder.agent(c, "c");
    }

    private static GISClientService.Shell shell(Recorder agent) {
        return (GISClientService.Shell) agent.getContainer().getServiceManager().getService(agent, "gis/client");
    }

    @Test
    public void clientTopicReachesServerSubscriberWithContainerName() throws Exception {
        master();
        serverShell.subscribeTopic("ENTITY_CONTROL", server);
        shell(client("gisC1")).submitTopicToServer("ENTITY_CONTROL", "n1", "CONTROL_MOVE_TO");
        // The master subscriber sees the client container's name appended to the topic.
        assertEquals("ENTITY_CONTROL n1 CONTROL_MOVE_TO from gisC1", server.next());
    }

    @Test
    public void sendTopicAndBroadcastReachTheRightClients() throws Exception {
        master();
        Recorder c1 = client("gisC1"), c2 = client("gisC2");
        for (Recorder c : Arrays.asList(c1, c2)) {
            shell(c).subscribeTopic("ENTITY_CONTROL", c);
            shell(c).subscribeTopic("TIME", c);
        }
        serverShell.subscribeTopic("TIME", server);
        // Returns true for a known client container, and only gisC2 receives this message.
        assertTrue(serverShell.sendTopic("gisC2", "ENTITY_CONTROL", "n2", "CONTROL_RESPONSE_STOPPED"));
        serverShell.broadcastTopic("TIME", "5");
        // broadcastTopic reaches the clients and the master's own subscriber.
        // broadcastTopicToClients reaches only the clients, so the server sees "TIME 5" but never
        // "TIME 6".
        serverShell.broadcastTopicToClients("TIME", "6");
        assertEquals("ENTITY_CONTROL n2 CONTROL_RESPONSE_STOPPED", c2.next());
        for (Recorder c : Arrays.asList(c1, c2)) {
            assertEquals("TIME 5 null", c.next());
            assertEquals("TIME 6 null", c.next());
        }
        // The server subscribes to TIME after the clients, so their logins on TIME are replayed to
        // it first.
        assertTrue(server.next().startsWith("login TIME gisC1"));
        assertTrue(server.next().startsWith("login TIME gisC2"));
        assertEquals("TIME 5 null from null", server.next());
        assertNull(server.nextSoon());
        // c1 got nothing from the sendTopic aimed at gisC2.
        assertNull(c1.nextSoon());
    }

    @Test
    public void sendTopicToUnknownContainerFails() throws Exception {
        master();
        assertFalse(serverShell.sendTopic("nobody", "COMMAND", new Command()));
    }

    @Test
    public void loginOnSubscribeIsReplayedAndLogoutOnContainerStop() throws Exception {
        master();
        serverShell.subscribeTopic("ENTITY_CONNECTION", server);
        Recorder c = client("gisC1");
        String address = c.getContainer().getContainerAddress().toString();
        shell(c).subscribeTopic("ENTITY_CONNECTION", c);
        // The login names the client container and its address.
        assertEquals("login ENTITY_CONNECTION gisC1 " + address, server.next());
        // the client container logged in on COMMAND by itself, before this subscription
        serverShell.subscribeTopic("COMMAND", server);
        assertEquals("login COMMAND gisC1 " + address, server.next());
        c.getContainer().shutdown();
        // Compared as a set because the order of the two logouts is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("logout ENTITY_CONNECTION gisC1", "logout COMMAND gisC1")),
                new HashSet<String>(Arrays.asList(server.next(), server.next())));
        // After logout the container is unknown, so sending to it fails.
        assertFalse(serverShell.sendTopic("gisC1", "COMMAND", new Command()));
    }

    @Test
    public void commandQuitStopsClientAndLocallyTheMaster() throws Exception {
        master();
        AgentContainer c = client("gisC1").getContainer();
        Command quit = new Command();
        quit.setName("QUIT");
        serverShell.sendTopic("gisC1", "COMMAND", quit);
        // The same QUIT sent to the master's own subscribers stops the master container.
        serverShell.sendTopicToLocal("COMMAND", quit);
        // Polls up to 50 times, 100 ms apart (about 5 s), until both containers have stopped.
        for (int i = 0; i < 50 && (c.isRunning() || server.getContainer().isRunning()); i++) {
            Thread.sleep(100);
        }
        assertFalse(c.isRunning());
        assertFalse(server.getContainer().isRunning());
    }
}
