/*
 * Test helper for a master container. master builds a container holding the GIS master and client
 * services, the configurator and one ServerProbe, and probe fetches that probe by its agent name.
 * Tests call subscribe with topic names; handleTopic then queues each {content, reason} pair for
 * its topic, and next takes the pairs out in arrival order, waiting up to ten seconds. The probe
 * also exposes the gis/master shell so tests can send topics locally.
 */
package cyvobex.simulation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.container.transport.Address;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.platform.Platform;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;
import lormero.util.LormeroXMLtools;

import cyvobex.simulation.entitymanager.GISShellProvider;

/**
 * Test agent of a master container: records the topics it subscribed to, {content, reason} per
 * topic, and sends topics through its GIS server shell.
 */
public class ServerProbe extends Agent implements GISTopicServerListenerWithoutLogin, GISShellProvider {

    /**
     * Holds one queue per subscribed topic. The concurrent map and the blocking queues let
     * handleTopic add entries while a test thread waits in next.
     */
    private final ConcurrentHashMap<String, BlockingQueue<Object[]>> topics = new ConcurrentHashMap<String, BlockingQueue<Object[]>>();

    /**
     * Starts a master container (gis/master, gis/client) with the ConfiguratorAgent reading the
     * config file and this probe; returns once the configurator serves.
     */
    public static AgentContainer master(String name, File config) throws Exception {
        Platform.start(0, null, null);
        ContainerStartup cs = new ContainerStartup();
        cs.setName(name);
        cs.getLormeroParam().add(LormeroXMLtools.makeLormeroParam("config", config.getPath()));
        cs.addService("gis/master", GISServerService.class.getName(), new ArrayList<String>());
        cs.addService("gis/client", GISClientService.class.getName(), new ArrayList<String>());
        cs.addAgent("Configurator", "cyvobex.simulation.configurator.ConfiguratorAgent", new ArrayList<String>(), new HashMap<String, String>());
        cs.addAgent("probe", ServerProbe.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        AgentContainer c = Platform.createContainer(cs);
        // Polls every 20 ms for at most 10 s until the probe exists, has its shell and some agent
        // has subscribed to CONFIGURATION_REQUEST. On timeout it still returns the container, and
        // later steps fail instead.
        long end = System.currentTimeMillis() + 10000;
        while (!(probe(c) != null && probe(c).getGISShell() != null && probe(c).getGISShell().hasSomeSubscriber("CONFIGURATION_REQUEST"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return c;
    }

    public static ServerProbe probe(AgentContainer c) {
        return (ServerProbe) c.getAgentManager().getAgentInstance("probe");
    }

    /**
     * Writes content as UTF-8, replacing any earlier content of the file, and returns the file so
     * calls can be nested.
     */
    public static File write(File file, String content) throws Exception {
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    protected void handleIncomingMessage(Message m) {
    }

    public GISServerService.Shell getGISShell() {
        return (GISServerService.Shell) getContainer().getServiceManager().getService(this, "gis/master");
    }

    public void subscribe(String... names) {
        for (String topic : names) {
            // The queue is created before subscribing, so a topic that arrives at once finds it; a
            // repeated name keeps its existing queue.
            topics.putIfAbsent(topic, new LinkedBlockingQueue<Object[]>());
            getGISShell().subscribeTopic(topic, this);
        }
    }

    /** @return the next {content, reason} of the topic within 10 s, or null */
    public Object[] next(String topic) throws InterruptedException {
        return topics.get(topic).poll(10, TimeUnit.SECONDS);
    }

    public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
        topics.get(topic).add(new Object[]{content, reason});
    }
}
