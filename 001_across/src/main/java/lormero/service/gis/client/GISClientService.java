package lormero.service.gis.client;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.container.service.Service;
import lormero.ontology.Command;
import lormero.ontology.LormeroParam;
import lormero.platform.Platform;
import lormero.service.gis.server.GISServerService;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * GIS topic client ("gis/client") of a container that is not the master. It finds the gis/master
 * service among the containers of the platform, logs its container in on every topic subscribed
 * here, submits topics to the server, delivers the server's topics to the subscribers of its
 * container, and logs out when its container stops. It subscribes to COMMAND itself and obeys it.
 */
public class GISClientService extends Service implements Platform.ContainerListener {

    /** Subscribers of this container by topic. */
    private final Map<String, List<Subscription>> subscriptions = new HashMap<>();
    private GISServerService server;

    private static class Subscription {
        final Agent agent;
        final GISTopicListener listener;

        Subscription(Agent agent, GISTopicListener listener) {
            this.agent = agent;
            this.listener = listener;
        }
    }

    @Override
    protected void init() {
        Platform.addContainerListener(this);
        for (AgentContainer c : Platform.getContainers()) {
            containerStarted(c);
        }
        subscribe(null, "COMMAND", new GISTopicListener() {
            public void handleTopic(String topic, Object content, String reason) {
                executeCommand(container, content);
            }

            public void addEvent(Runnable e) {
                GISClientService.this.addEvent(e);
            }
        });
    }

    @Override
    protected void shutdown() {
        Platform.removeContainerListener(this);
        GISServerService s;
        synchronized (this) {
            s = server;
            server = null;
        }
        if (s != null) {
            s.logout(this);
        }
    }

    @Override
    public Object getShell(Agent requester) {
        return new Shell(requester);
    }

    /** An agent that ended gets no more topics. */
    @Override
    protected synchronized void agentFinished(Agent agent) {
        for (List<Subscription> subs : subscriptions.values()) {
            subs.removeIf(s -> s.agent == agent);
        }
    }

    /** A server that starts later gets the logins of the topics subscribed so far. */
    public void containerStarted(AgentContainer c) {
        Service s = c.getServiceManager().getServiceInstance("gis/master");
        if (!(s instanceof GISServerService)) {
            return;
        }
        List<String> topics;
        synchronized (this) {
            if (server != null) {
                return;
            }
            server = (GISServerService) s;
            topics = new ArrayList<>(subscriptions.keySet());
        }
        for (String topic : topics) {
            ((GISServerService) s).login(topic, this);
        }
    }

    public synchronized void containerStopped(AgentContainer c) {
        if (server != null && server.getContainer() == c) {
            server = null;
        }
    }

    /**
     * Obeys a Command sent on COMMAND: QUIT shuts the container down, GUI with Visible=true shows it.
     */
    public static void executeCommand(AgentContainer container, Object content) {
        if (!(content instanceof Command)) {
            return;
        }
        String name = ((Command) content).getName();
        if ("QUIT".equals(name)) {
            // On a thread of its own, since the shutdown stops the thread that delivered the command.
            new Thread(container::shutdown, container.getContainerName() + ": shutdown").start();
        } else if ("GUI".equals(name) && !GraphicsEnvironment.isHeadless()) {
            for (LormeroParam p : ((Command) content).getLormeroParam()) {
                if ("Visible".equals(p.getName()) && Boolean.parseBoolean(p.getValue())) {
                    SwingUtilities.invokeLater(() -> showContainer(container));
                }
            }
        }
    }

    /** A window with the container's name listing its agents. */
    private static void showContainer(AgentContainer container) {
        List<String> names = new ArrayList<>();
        for (Agent agent : container.getAgentManager().getAgents()) {
            names.add(agent.getName());
        }
        JFrame frame = new JFrame(container.getContainerName());
        frame.add(new JScrollPane(new JList<>(names.toArray(new String[0]))));
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Called by the server: delivers a topic to the subscribers of this container.
     */
    public void deliver(String topic, Object content, String reason) {
        List<Subscription> subs;
        synchronized (this) {
            subs = new ArrayList<>(subscriptions.getOrDefault(topic, Collections.emptyList()));
        }
        for (Subscription s : subs) {
            s.listener.addEvent(() -> s.listener.handleTopic(topic, content, reason));
        }
    }

    private void subscribe(Agent agent, String topic, GISTopicListener listener) {
        GISServerService s;
        synchronized (this) {
            List<Subscription> subs = subscriptions.computeIfAbsent(topic, t -> new ArrayList<>());
            subs.add(new Subscription(agent, listener));
            s = subs.size() == 1 ? server : null;
        }
        if (s != null) {
            s.login(topic, this);
        }
    }

    private void submit(String topic, Object content, String reason) {
        GISServerService s;
        synchronized (this) {
            s = server;
        }
        if (s == null) {
            logger.warning("No GIS server for topic " + topic);
            return;
        }
        s.receive(topic, content, reason, this);
    }

    /**
     * Access of one agent to the client service.
     */
    public class Shell {

        private final Agent agent;

        Shell(Agent agent) {
            this.agent = agent;
        }

        public void subscribeTopic(String topic, GISTopicListener listener) {
            subscribe(agent, topic, listener);
        }

        public void submitTopic(String topic, Object content) {
            submit(topic, content, null);
        }

        public void submitTopic(String topic, Object content, String reason) {
            submit(topic, content, reason);
        }

        public void submitTopicToServer(String topic, Object content) {
            submit(topic, content, null);
        }

        public void submitTopicToServer(String topic, Object content, String reason) {
            submit(topic, content, reason);
        }
    }
}
