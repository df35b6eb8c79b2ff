package lormero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import lormero.container.agent.Agent;
import lormero.container.transport.Address;
import lormero.ontology.Message;

/** Messages between two platforms, one in a second JVM, over UDP and multicast on the loopback interface. */
public class PlatformTransportTest {

    private static final String GROUP = "239.255.42.7:" + (20000 + (int) (ProcessHandle.current().pid() % 20000));
    private static Process other;
    private static int otherPort;
    private static Agent probe;

    @BeforeClass
    public static void startPlatforms() throws Exception {
        Platform.start(0, GROUP, "lo");
        probe = TestAgents.container("probeC", "probe", TestAgents.Probe.class).getAgentManager().getAgentInstance("probe");
        try (DatagramSocket s = new DatagramSocket(0)) {
            otherPort = s.getLocalPort();
        }
        File startup = File.createTempFile("echo", ".xml");
        startup.deleteOnExit();
        try (FileWriter w = new FileWriter(startup)) {
            w.write("<ContainerStartup><Name>echoC</Name>"
                    + agent("echo1") + agent("echo2") + "</ContainerStartup>");
        }
        other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                Platform.class.getName(), "-port", "" + otherPort, "-multicast", GROUP, "-interface", "lo", startup.getPath())
                .inheritIO().start();
        // the other platform is up when its agent answers
        for (int i = 0; i < 100 && TestAgents.received.poll(200, TimeUnit.MILLISECONDS) == null; i++) {
            probe.sendMessage(Message.newInstance("REQUEST", null, echo("echo1")));
        }
        Thread.sleep(500);
        TestAgents.received.clear();
    }

    private static String agent(String name) {
        return "<AgentInfo><Name>" + name + "</Name><MainClass>" + TestAgents.Echo.class.getName() + "</MainClass><Libraries/></AgentInfo>";
    }

    private static Address echo(String name) {
        return Address.getAgentAddress("127.0.0.1", otherPort, "echoC", name);
    }

    @AfterClass
    public static void stopPlatforms() {
        other.destroy();
    }

    @Test
    public void udpMessageReachesTheNamedAgentWithItsContent() throws Exception {
        Message m = Message.newInstance("REQUEST", null, echo("echo2"));
        m.setContent("hello");
        probe.sendMessage(m);
        Message reply = TestAgents.received.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals("echo2:hello", reply.getContent());
        assertSame(echo("echo2"), reply.getSender());
    }

    @Test
    public void multicastReachesEveryReceiver() throws Exception {
        Message m = Message.newInstance("REQUEST");
        m.setContent("all");
        probe.sendMessage(m, Arrays.asList(echo("echo1"), echo("echo2")));
        HashSet<Object> replies = new HashSet<Object>();
        for (int i = 0; i < 2; i++) {
            Message reply = TestAgents.received.poll(10, TimeUnit.SECONDS);
            assertNotNull(reply);
            replies.add(reply.getContent());
        }
        assertEquals(new HashSet<Object>(Arrays.asList("echo1:all", "echo2:all")), replies);
    }
}
