/*
 * Holds the JVM's single platform as static state: start brings up the UDP transport and fixes the
 * platform address, createContainer registers and starts containers by name, and containerStopped
 * removes them and wakes main. main parses options, starts the transport, creates one container
 * per startup file, then waits on the container map until it is empty before stopping the
 * transport and exiting. Listeners hear of each start and stop after the map is updated, outside
 * its lock.
 */
package lormero.platform;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lormero.container.AgentContainer;
import lormero.container.transport.Address;
import lormero.ontology.ContainerStartup;
import lormero.platform.transport.MessageTransport;
import lormero.util.Logger;
import lormero.util.LormeroXMLtools;

/**
 * The agent platform of this JVM: its UDP transport, optional multicast group, and containers.
 * <pre>
 * java lormero.platform.Platform [-host H] [-port N] [-multicast GROUP:PORT] [-interface NAME] startup.xml...
 * </pre>
 * Each startup file is a ContainerStartup. The platform runs until its last container stops.
 */
public class Platform {

    /** Log messages for which no receiver is found. */
    public static boolean SHOW_UNDELIVERED_MESSAGES = true;

    /** Told when a container starts or stops. */
    public interface ContainerListener {

        void containerStarted(AgentContainer container);

        void containerStopped(AgentContainer container);
    }

    private static final ThreadGroup threadGroup = new ThreadGroup("lormero platform");
    /**
     * Guarded by its own monitor, which main also waits on; insertion order keeps getContainers in
     * creation order.
     */
    private static final LinkedHashMap<String, AgentContainer> containers = new LinkedHashMap<String, AgentContainer>();
    private static final CopyOnWriteArrayList<ContainerListener> listeners = new CopyOnWriteArrayList<ContainerListener>();
    /**
     * Read by start, so -host must be parsed before the platform starts.
     */
    private static String host = "127.0.0.1";
    /**
     * Volatile so other threads see the address once start sets it; null until then.
     */
    private static volatile Address platformAddress;

    private Platform() {
    }

    /**
     * Starts the platform's transport; a second call does nothing.
     *
     * @param udpPort UDP port, 0 for any free one
     * @param multicast "group:port" or null
     * @param multicastInterface name of the network interface for multicast, or null
     */
    public static synchronized void start(int udpPort, String multicast, String multicastInterface) throws IOException {
        // A non-null address marks a started platform; the method lock keeps two callers from both
        // starting the transport.
        if (platformAddress != null) {
            return;
        }
        InetAddress group = null;
        int groupPort = 0;
        if (multicast != null) {
            int colon = multicast.lastIndexOf(':');
            group = InetAddress.getByName(multicast.substring(0, colon));
            groupPort = Integer.parseInt(multicast.substring(colon + 1));
        }
        NetworkInterface ni = multicastInterface == null ? null : NetworkInterface.getByName(multicastInterface);
        if (multicastInterface != null && ni == null) {
            throw new IOException("No network interface " + multicastInterface);
        }
        // The platform address uses the port the transport returns rather than udpPort.
        int port = MessageTransport.start(udpPort, group, groupPort, ni);
        platformAddress = Address.getPlatformAddress(host, port);
        Logger.logInfo("Platform started at " + platformAddress + (group == null ? "" : ", multicast " + multicast));
    }

    public static Address getPlatformAddress() {
        return platformAddress;
    }

    public static ThreadGroup getPlatformThreadGroup() {
        return threadGroup;
    }

    /** @return the container, or null when unknown */
    public static AgentContainer getContainer(String containerName) {
        synchronized (containers) {
            return containers.get(containerName);
        }
    }

    public static Collection<AgentContainer> getContainers() {
        synchronized (containers) {
            return new ArrayList<AgentContainer>(containers.values());
        }
    }

    /** Creates a container and starts its services, then its agents. */
    public static AgentContainer createContainer(ContainerStartup cs) throws Exception {
        // The container is built before the name check, so a duplicate name discards an already
        // constructed container.
        AgentContainer c = new AgentContainer(cs, platformAddress);
        synchronized (containers) {
            if (containers.containsKey(cs.getName())) {
                throw new IllegalArgumentException("Container exists: " + cs.getName());
            }
            // Registered before start, so the container can be found by name while its services
            // and agents start.
            containers.put(cs.getName(), c);
        }
        try {
            c.start(cs);
        } catch (Exception ex) {
            // A failed start shuts the container down before the exception goes on to the caller;
            // no listener hears of it.
            c.shutdown();
            throw ex;
        }
        Logger.logInfo("Container " + c.getContainerAddress() + " started: " + cs.getServiceInfo().size() + " services, "
                + cs.getAgentInfo().size() + " agents");
        // Runs outside the map lock; the copy-on-write list lets listeners be added or removed
        // during iteration.
        for (ContainerListener l : listeners) {
            l.containerStarted(c);
        }
        return c;
    }

    /** Called by a container that has stopped. */
    public static void containerStopped(AgentContainer c) {
        synchronized (containers) {
            containers.remove(c.getContainerName());
            // Wakes main, which then rechecks whether any container is left.
            containers.notifyAll();
        }
        Logger.logInfo("Container " + c.getContainerAddress() + " stopped");
        for (ContainerListener l : listeners) {
            l.containerStopped(c);
        }
    }

    public static void addContainerListener(ContainerListener l) {
        listeners.add(l);
    }

    public static void removeContainerListener(ContainerListener l) {
        listeners.remove(l);
    }

    public static void main(String[] args) throws Exception {
        // Sets a one-line log layout of time, level, source, message and throwable, unless one was
        // already chosen.
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %2$s: %5$s%6$s%n");
        }
        int port = 7000;
        String multicast = null, iface = null;
        ArrayList<String> files = new ArrayList<String>();
        // Each option consumes the next argument as its value; anything else is taken as a startup
        // file.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-host")) {
                host = args[++i];
            } else if (args[i].equals("-port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("-multicast")) {
                multicast = args[++i];
            } else if (args[i].equals("-interface")) {
                iface = args[++i];
            } else {
                files.add(args[i]);
            }
        }
        if (files.isEmpty()) {
            System.err.println("usage: Platform [-host H] [-port N] [-multicast GROUP:PORT] [-interface NAME] startup.xml...");
            System.exit(2);
        }
        start(port, multicast, iface);
        // On JVM exit, every container still registered is shut down; getContainers gives a copy,
        // so shutdown may change the map meanwhile.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                for (AgentContainer c : getContainers()) {
                    c.shutdown();
                }
            }
        });
        for (String f : files) {
            // Files are read in command-line order; an exception from any of them leaves main.
            try (InputStream in = new FileInputStream(f)) {
                createContainer((ContainerStartup) LormeroXMLtools.unmarshallJAXBObject(ContainerStartup.class, in));
            }
        }
        synchronized (containers) {
            // The loop rechecks after each wakeup, so only an empty map lets main go on.
            while (!containers.isEmpty()) {
                containers.wait();
            }
        }
        // Reached once the last container has stopped; exit 0 then ends the JVM, running the
        // shutdown hook.
        MessageTransport.stop();
        System.exit(0);
    }
}
