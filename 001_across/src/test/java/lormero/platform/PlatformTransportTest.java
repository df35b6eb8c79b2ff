/*
 * Exchanges messages between a platform in this JVM and a second platform started as a child JVM.
 * Both join one multicast group on the loopback interface. The probe agent here sends to echo
 * agents there, and every reply lands in TestAgents.received. startPlatforms waits for the first
 * answer and then clears the queue, so each test sees only its own replies. The last two tests
 * catch fragments on their own sockets and replay them to check how the platform receives them.
 */
package lormero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import lormero.container.agent.Agent;
import lormero.container.transport.Address;
import lormero.ontology.Message;
import lormero.platform.transport.MessageTransport;

/** Messages between two platforms, one in a second JVM, over UDP and multicast on the loopback interface. */
public class PlatformTransportTest {

    /**
     * The group port is 20000 plus the process id modulo 20000, so it lies between 20000 and 39999
     * and differs between test JVMs whose ids differ modulo 20000.
     */
    private static final String GROUP = "239.255.42.7:" + (20000 + (int) (ProcessHandle.current().pid() % 20000));
    private static Process other;
    private static int otherPort;
    private static Agent probe;

    @BeforeClass
    public static void startPlatforms() throws Exception {
        Platform.start(0, GROUP, "lo");
        probe = TestAgents.container("probeC", "probe", TestAgents.Probe.class).getAgentManager().getAgentInstance("probe");
        // Binds port 0 to find a free UDP port, then frees it for the child platform's -port.
        try (DatagramSocket s = new DatagramSocket(0)) {
            otherPort = s.getLocalPort();
        }
        File startup = File.createTempFile("echo", ".xml");
        startup.deleteOnExit();
        try (FileWriter w = new FileWriter(startup)) {
            w.write("<ContainerStartup><Name>echoC</Name>"
                    + agent("echo1") + agent("echo2") + "</ContainerStartup>");
        }
        // The child uses the same java binary and classpath and runs Platform's main with the
        // startup file.
        other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                Platform.class.getName(), "-port", "" + otherPort, "-multicast", GROUP, "-interface", "lo", startup.getPath())
                .inheritIO().start();
        // the other platform is up when its agent answers
        for (int i = 0; i < 100 && TestAgents.received.poll(200, TimeUnit.MILLISECONDS) == null; i++) {
            // A REQUEST is resent every 200 ms, up to 100 times, until a reply arrives.
            probe.sendMessage(Message.newInstance("REQUEST", null, echo("echo1")));
        }
        Thread.sleep(500);
        // The pause and clear drop late replies to the repeated startup requests.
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
        // Kills the child JVM.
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
        // assertSame works because an address that arrives over the wire resolves to the canonical
        // instance.
        assertSame(echo("echo2"), reply.getSender());
    }

    @Test
    public void multicastReachesEveryReceiver() throws Exception {
        Message m = Message.newInstance("REQUEST");
        m.setContent("all");
        // One send with two receivers. Each echo answers with its own name, so both replies are
        // checked as a set.
        probe.sendMessage(m, Arrays.asList(echo("echo1"), echo("echo2")));
        HashSet<Object> replies = new HashSet<Object>();
        for (int i = 0; i < 2; i++) {
            Message reply = TestAgents.received.poll(10, TimeUnit.SECONDS);
            assertNotNull(reply);
            replies.add(reply.getContent());
        }
        assertEquals(new HashSet<Object>(Arrays.asList("echo1:all", "echo2:all")), replies);
    }

    @Test
    public void udpKeepsReceivingAfterADatagramItCannotRead() throws Exception {
        byte[] d = {0, 1, 5, -72, 0, 0, 0, 1, 0, 3, 'f', 'o', 'o'}; // one fragment naming the receiver "foo"
        try (DatagramSocket s = new DatagramSocket()) {
            // The datagram goes straight to this platform's UDP port. The round trip that follows
            // must still work afterwards.
            s.send(new DatagramPacket(d, d.length, InetAddress.getLoopbackAddress(), Platform.getPlatformAddress().getPort()));
        }
        udpMessageReachesTheNamedAgentWithItsContent();
    }

    @Test
    public void aRepeatedFragmentDoesNotStandForAMissingOne() throws Exception {
        Message m = Message.newInstance("REQUEST");
        // This content is long enough to give exactly the three fragments that replay expects.
        m.setContent("x".repeat(3000));
        try (DatagramSocket s = new DatagramSocket()) {
            // The receiver's port is the test socket, so the fragments land on s. Replayed to the
            // platform, they still name probeC/probe.
            m.setReceiver(Address.getAgentAddress("127.0.0.1", s.getLocalPort(), "probeC", "probe"));
            MessageTransport.transmit(m);
            replay(s, new InetSocketAddress("127.0.0.1", Platform.getPlatformAddress().getPort()), m);
        }
        InetSocketAddress group = new InetSocketAddress(GROUP.split(":")[0], Integer.parseInt(GROUP.split(":")[1]));
        // The second half repeats the check for multicast. The socket joins the group on lo to
        // catch the fragments sent to the probe, then replays them to the group.
        try (MulticastSocket s = new MulticastSocket(group.getPort())) {
            s.setNetworkInterface(NetworkInterface.getByName("lo"));
            s.joinGroup(group, NetworkInterface.getByName("lo"));
            MessageTransport.transmit(m, Arrays.asList(probe.getAddress()));
            replay(s, group, m);
        }
    }

    /** Catches the message's three fragments on s and sends them on with the first twice and the second last. */
    private static void replay(DatagramSocket s, SocketAddress to, Message m) throws Exception {
        s.setSoTimeout(10000);
        DatagramPacket[] f = new DatagramPacket[3];
        for (int i = 0; i < 3; i++) {
            DatagramPacket p = new DatagramPacket(new byte[MessageTransport.MTU], MessageTransport.MTU);
            s.receive(p);
            // Byte 5 of each datagram is used as its index in f.
            f[p.getData()[5]] = p;
        }
        // Sends the first fragment twice, then the third, then the second. The probe must receive
        // the message only once all three distinct fragments are in, so the repeat must not count
        // as the missing second fragment.
        for (int i : new int[] {0, 0, 2, 1}) {
            f[i].setSocketAddress(to);
            s.send(f[i]);
        }
        assertEquals(m.getContent(), TestAgents.received.poll(10, TimeUnit.SECONDS).getContent());
    }
}
