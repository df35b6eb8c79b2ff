/*
 * A test agent that listens for GIS topics on both the server and client side and for directory
 * events, and turns each callback into one text line in a blocking queue. The test thread reads
 * these lines with next or nextSoon. container starts a platform container with one service and
 * some Recorder agents, and agent finds a started Recorder by name. Lines come out in the order
 * the callbacks added them.
 */
package lormero.service.gis.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.container.sysservice.directory.DirectoryListener;
import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.container.transport.Address;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.platform.Platform;
import lormero.service.gis.client.GISTopicListener;

/** Test agent that writes every topic, login and directory call it gets as one line. */
public class Recorder extends Agent implements GISTopicServerListener, GISTopicListener, DirectoryListener {

    /**
     * The queue is unbounded and thread-safe, so callbacks on platform threads never block, and
     * the test thread can wait on poll.
     */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

    /** Starts a container running one service (name, class) and Recorder agents of the given names. */
    public static AgentContainer container(String name, String service, Class<?> serviceClass, String... agents) throws Exception {
        ContainerStartup cs = new ContainerStartup();
        cs.setName(name);
        cs.addService(service, serviceClass.getName(), new ArrayList<String>());
        for (String agent : agents) {
            // Each agent is created from Recorder's class name, so the cast in agent() holds for
            // these names.
            cs.addAgent(agent, Recorder.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        }
        return Platform.createContainer(cs);
    }

    public static Recorder agent(AgentContainer c, String name) {
        // A name that belongs to an agent of another class throws ClassCastException here.
        return (Recorder) c.getAgentManager().getAgentInstance(name);
    }

    /** @return the next line within 5 s, or null */
    public String next() throws InterruptedException {
        return seen.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Used to check that nothing more arrives: a null after 300 ms means no line was added in that
     * time.
     */
    public String nextSoon() throws InterruptedException {
        return seen.poll(300, TimeUnit.MILLISECONDS);
    }

    /**
     * Messages are ignored, so only listener callbacks produce lines.
     */
    protected void handleIncomingMessage(Message m) {
    }

    public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
        // The " from container" suffix tells these server-side lines apart from the client-side
        // overload's lines, for example "t 1 r from c1" versus "t 1 r".
        seen.add(topic + " " + content + " " + reason + " from " + remoteContainerName);
    }

    public void handleLoginTopic(String topic, String remoteContainerName, Address remoteContainerAddress) {
        seen.add("login " + topic + " " + remoteContainerName + " " + remoteContainerAddress);
    }

    public void handleLogoutTopic(String topic, String remoteContainerName) {
        seen.add("logout " + topic + " " + remoteContainerName);
    }

    public void handleTopic(String topic, Object content, String reason) {
        seen.add(topic + " " + content + " " + reason);
    }

    public void handleNewRegister(String containerName, DirectoryRecord[] records, String matchingFilter) {
        record("new", containerName, records, matchingFilter);
    }

    public void handleDeregister(String containerName, DirectoryRecord[] records, String matchingFilter) {
        record("deregister", containerName, records, matchingFilter);
    }

    public void handleVisible(String containerName, DirectoryRecord[] records, String matchingFilter) {
        record("visible", containerName, records, matchingFilter);
    }

    public void handleInvisible(String containerName, DirectoryRecord[] records, String matchingFilter) {
        record("invisible", containerName, records, matchingFilter);
    }

    private void record(String kind, String containerName, DirectoryRecord[] records, String filter) {
        // For example, record("new", "c1", [a@c1], "f") gives "new c1 f: a@c1", and an empty array
        // gives "new c1 f:".
        StringBuilder sb = new StringBuilder(kind + " " + containerName + " " + filter + ":");
        for (DirectoryRecord r : records) {
            sb.append(" ").append(r.address.getName()).append("@").append(r.containerName);
        }
        seen.add(sb.toString());
    }
}
