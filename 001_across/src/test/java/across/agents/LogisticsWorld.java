/*
 * Builds a test platform one container at a time. The constructor starts the platform and the
 * master container. Each location or transporter call then creates its own container, adds agents
 * by class, waits until they have set themselves up, and queues their configuration on their own
 * threads. Every location extends the shared node and arc lists, which each configuration
 * descriptor hands on as map data. The static await and on helpers let a test poll state and run
 * code on an agent's thread. shutdown stops every container that was created.
 */
package across.agents;

import across.agents.driver.DriverAgent;
import across.agents.location.LocationAgent;
import across.agents.transporter.TransporterAgent;
import across.data.AcrossMapArcs;
import across.data.AcrossMapNodes;
import across.data.Arc;
import across.data.Node;
import across.data.Param;
import across.data.PrivateParams;
import across.data.PublicParams;
import across.data.Resource;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.container.sysservice.directory.DirectoryService;
import lormero.container.transport.Address;
import lormero.ontology.AgentInfo;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.platform.Platform;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;

import cyvobex.simulation.ontology.entity.EntityDescriptor;
import cyvobex.simulation.ontology.entity.EntityTypeDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A logistics platform for tests: a master container (GIS server, directory, and a stand-in for the
 * entity simulator that moves every driver to the node it asks for at once) and one container per
 * location (named as its map node) or per transporter with its driver. The map is a chain of the
 * locations' nodes. Container names carry a prefix per world.
 */
public class LogisticsWorld {
    /**
     * Counts worlds in this JVM so that each world gets its own prefix. For example, the second
     * world names its containers lw2xmaster, lw2xSel and so on, so the names of several worlds
     * never clash.
     */
    private static final AtomicInteger worlds = new AtomicInteger();
    private final String prefix = "lw" + worlds.incrementAndGet() + "x";
    private final List<AgentContainer> containers = new ArrayList<AgentContainer>();
    private final AcrossMapNodes nodes = new AcrossMapNodes();
    private final AcrossMapArcs arcs = new AcrossMapArcs();

    public LogisticsWorld() throws Exception {
        Platform.start(0, null, null);
        container("master", "gis/master", GISServerService.class, "mover", Mover.class);
    }

    /** Answers every CONTROL_MOVE_TO after a short drive with CONTROL_RESPONSE_STOPPED at that node. */
    public static class Mover extends Agent implements GISTopicServerListenerWithoutLogin {
        /**
         * Set in init; handleTopic uses it to send the reply back to the container that asked.
         */
        private GISServerService.Shell shell;

        public void init(AgentInfo ai, int initState) {
            shell = (GISServerService.Shell) getContainer().getServiceManager().getService(this, "gis/master");
            shell.subscribeTopic("ENTITY_CONTROL", this);
        }

        /**
         * Messages are ignored; the mover acts only on GIS topics.
         */
        protected void handleIncomingMessage(Message m) {
        }

        public void handleTopic(String topic, Object content, String reason, String container, Address client) {
            if ("CONTROL_MOVE_TO".equals(reason)) {
                // The reply goes back to the asking container with the same content after 300 ms,
                // and that delay is the only drive time the driver sees. Topics with any other
                // reason get no answer.
                scheduleEvent(() -> shell.sendTopic(container, "ENTITY_CONTROL", content, "CONTROL_RESPONSE_STOPPED"), 300);
            }
        }
    }

    public String node(String name) {
        return prefix + name;
    }

    /**
     * Agents are given as alternating name and class pairs, so ("Tr", TransporterAgent.class,
     * "TrDriver", DriverAgent.class) adds two agents. A list of odd length throws
     * ArrayIndexOutOfBoundsException. Every container gets the named GIS service and a directory
     * service, and is recorded for shutdown.
     */
    private AgentContainer container(String name, String gis, Class<?> gisClass, Object... agents) throws Exception {
        ContainerStartup cs = new ContainerStartup();
        cs.setName(node(name));
        cs.addService(gis, gisClass.getName(), new ArrayList<String>());
        cs.addService("container/directory", DirectoryService.class.getName(), new ArrayList<String>());
        for (int i = 0; i < agents.length; i += 2) {
            cs.addAgent((String) agents[i], ((Class<?>) agents[i + 1]).getName(), new ArrayList<String>(), new HashMap<String, String>());
        }
        AgentContainer c = Platform.createContainer(cs);
        containers.add(c);
        return c;
    }

    /**
     * A location whose node follows the last one on the map; params as "KEY=value".
     */
    public LocationAgent location(String name, String... params) throws Exception {
        Node n = new Node();
        n.setName(node(name));
        // An arc is added only from the second location on, from the previous node to this one,
        // with length 10 and quality 1. Creating Sel and then Buy therefore gives a single arc
        // from lw1xSel to lw1xBuy.
        if (!nodes.getNode().isEmpty()) {
            Arc a = new Arc();
            a.setFrom(nodes.getNode().get(nodes.getNode().size() - 1).getName());
            a.setTo(n.getName());
            a.setLength(10);
            a.setQuality(1);
            arcs.getArc().add(a);
        }
        nodes.getNode().add(n);
        // The agent and its container both take the location's name.
        final LocationAgent l = (LocationAgent) agent(container(name, "gis/client", GISClientService.class, name, LocationAgent.class), name);
        final EntityDescriptor ed = descriptor(params);
        // Configuration is queued only once the agent has set its community. If that never
        // happens, await throws AssertionError after 10 s.
        await(() -> l.community != null);
        // addEvent runs the configuration on the agent's thread rather than on the test thread.
        l.addEvent(() -> l.handleConfiguration(ed));
        return l;
    }

    /**
     * A transporter of the alliance (none: null) with bulk capacity, and its driver at the node.
     */
    public TransporterAgent transporter(String name, String alliance, long capacity, boolean subcontract, String start) throws Exception {
        // The driver is named after the transporter with a Driver suffix (for example TrDriver)
        // and lives in the same container.
        AgentContainer c = container(name, "gis/client", GISClientService.class, name, TransporterAgent.class,
                name + "Driver", DriverAgent.class);
        final TransporterAgent t = (TransporterAgent) agent(c, name);
        final DriverAgent d = (DriverAgent) agent(c, name + "Driver");
        PublicParams pp = new PublicParams();
        // The alliance param is added only when an alliance is given; otherwise the public params
        // stay empty.
        if (alliance != null) {
            Param p = new Param();
            p.setName("TRANSPORTER_PARAM_ALLIANCE_NAME");
            p.setValue(alliance);
            pp.getParam().add(p);
        }
        PrivateParams pr = new PrivateParams();
        Resource r = new Resource();
        r.setType("bulk");
        r.setResid(name + "Truck");
        r.setCapacity(capacity);
        pr.setResource(new ArrayList<Resource>());
        pr.getResource().add(r);
        // Because of string concatenation, a null start gives the literal text "null" as
        // ENTITY_START_NODE; any other start gives the prefixed node name.
        final EntityDescriptor ed = descriptor("TRANSPORTER_SUBCONTRACT_ALLOWED=" + subcontract,
                "ENTITY_START_NODE=" + (start == null ? null : node(start)), "VEHICLE_VELOCITY=10", "VEHICLE_CONSUMPTION=10");
        ed.confObjects.put("TRANSPORTER_PUBLIC_PARAMS", pp);
        ed.confObjects.put("TRANSPORTER_PRIVATE_PARAMS", pr);
        // Both agents must be ready, with the transporter's community and the driver's GIS shell
        // set, before each of them is queued the same descriptor.
        await(() -> t.community != null && d.gisShell != null);
        t.addEvent(() -> t.handleConfiguration(ed));
        d.addEvent(() -> d.handleConfiguration(ed));
        return t;
    }

    private EntityDescriptor descriptor(String... params) {
        LinkedHashMap<String, String> strings = new LinkedHashMap<String, String>();
        // Each param is split at its first '=', so "STOCK_wheat=100" maps STOCK_wheat to 100, and
        // a value may itself contain '='. A param with no '=' throws
        // StringIndexOutOfBoundsException. For a repeated key, the later value wins.
        for (String p : params) strings.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        LinkedHashMap<String, Object> typeObjects = new LinkedHashMap<String, Object>();
        // The world's own node and arc lists are put in, so every descriptor refers to the same
        // two objects.
        typeObjects.put("MAP_NODES", nodes);
        typeObjects.put("MAP_ARCS", arcs);
        EntityTypeDescriptor td = new EntityTypeDescriptor("T", "VOID", "CAR", 0, 0, 0, null, null, null, null, null, null, typeObjects);
        return new EntityDescriptor(0, td, strings, null, null, null, null, null, new LinkedHashMap<String, Object>());
    }

    private static Agent agent(AgentContainer c, String name) {
        return c.getAgentManager().getAgentInstance(name);
    }

    /** Waits up to 10 s for the condition, read on the test thread. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Checks the condition every 20 ms and throws AssertionError once more than 10 s have
        // passed. An exception thrown by the condition propagates at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }

    /** Runs the call on the agent's thread and returns its result. */
    public static <T> T on(Agent a, Callable<T> call) throws Exception {
        // One-element arrays carry the result and the failure out of the lambda. Counting the
        // latch down after they are written makes both values visible to the waiting thread.
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        a.addEvent(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
            // The latch is counted down after a normal return and after a caught Exception. An
            // Error skips it, and the caller then fails after 10 s.
            done.countDown();
        });
        if (!done.await(10, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("agent did not answer");
        // An exception thrown on the agent's thread is rethrown here on the caller's thread.
        if (failure[0] != null) throw failure[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public void shutdown() {
        // Containers stop in creation order, so the master stops first.
        for (AgentContainer c : containers) c.shutdown();
    }
}
