package lormero.platform.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lormero.container.transport.Address;
import lormero.ontology.Message;

/**
 * The platform's transport to other platforms: one UDP layer and, when the platform is started
 * with a multicast group, one multicast layer for messages to several receivers.
 */
public class MessageTransport {

    static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("lormero.transport");
    /** The transports of this platform's containers, by container name. */
    static final Map<String, lormero.container.transport.MessageTransport> containerMT =
            new HashMap<String, lormero.container.transport.MessageTransport>();
    /** Interface the multicast layer sends and listens on; null leaves it to the system. */
    static NetworkInterface multicastInterface;
    /** Bytes of one datagram, headers included. */
    public static final int MTU = 1500;

    private static UdpMessageTransportLayerImpl udp;
    private static MulticastTransportLayerImpl multicast;

    private MessageTransport() {
    }

    /**
     * @param port UDP port, 0 for any free one
     * @param group multicast group or null
     * @param iface interface for multicast or null
     * @return the UDP port in use
     */
    public static synchronized int start(int port, InetAddress group, int groupPort, NetworkInterface iface) throws IOException {
        if (port == 0) {
            try (java.net.DatagramSocket free = new java.net.DatagramSocket(0)) {
                port = free.getLocalPort();
            }
        }
        udp = new UdpMessageTransportLayerImpl(port, MTU);
        if (group != null) {
            multicastInterface = iface;
            multicast = new MulticastTransportLayerImpl(group, groupPort, MTU);
        }
        return port;
    }

    public static synchronized void stop() {
        if (multicast != null) {
            multicast.stopMessageTransport();
            multicast = null;
        }
        if (udp != null) {
            udp.stopMessageTransport();
            udp = null;
        }
    }

    public static void registerContainer(lormero.container.transport.MessageTransport mt) {
        synchronized (containerMT) {
            containerMT.put(mt.getContainerAddress().getContainerName(), mt);
        }
    }

    public static void deregisterContainer(lormero.container.transport.MessageTransport mt) {
        synchronized (containerMT) {
            containerMT.remove(mt.getContainerAddress().getContainerName());
        }
    }

    public static lormero.container.transport.MessageTransport getContainerTransport(String containerName) {
        synchronized (containerMT) {
            return containerMT.get(containerName);
        }
    }

    /** Sends a message to an agent of another platform over UDP. */
    public static Object[] transmit(Message m) throws IOException {
        if (udp == null) {
            throw new IOException("The platform transport is not started");
        }
        return udp.transmitMessage(m, false);
    }

    public static boolean hasMulticast() {
        return multicast != null;
    }

    /** Sends one message to several agents of other platforms through the multicast group. */
    public static Object[] transmit(Message m, Collection<Address> receivers) throws IOException {
        synchronized (MessageTransport.class) {
            return multicast.transmitMessage(m, false, receivers, true);
        }
    }
}
