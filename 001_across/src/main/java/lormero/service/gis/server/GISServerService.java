package lormero.service.gis.server;

import lormero.container.agent.Agent;
import lormero.container.service.Service;
import lormero.container.transport.Address;
import lormero.service.gis.client.GISClientService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GIS topic server ("gis/master") of the master container. It delivers topics to the subscribers of
 * its own container and to the GISClientService of the other containers of the platform, and tells
 * GISTopicServerListener subscribers which containers subscribe to (log in on) their topic and
 * when those containers stop (log out). It obeys Command QUIT and GUI sent to COMMAND locally.
 */
public class GISServerService extends Service {

    /** Local subscriptions by topic. */
    private final Map<String, List<Subscription>> subscriptions = new HashMap<>();
    /** Logged-in client services by container name. */
    private final Map<String, GISClientService> clients = new LinkedHashMap<>();
    /** Names of the client containers logged in on each topic. */
    private final Map<String, Set<String>> logins = new HashMap<>();

    private static class Subscription {
        final Agent agent;
        final GISTopicServerListenerWithoutLogin listener;

        Subscription(Agent agent, GISTopicServerListenerWithoutLogin listener) {
            this.agent = agent;
            this.listener = listener;
        }
    }

    @Override
    protected void init() {
        subscribe(null, "COMMAND", new GISTopicServerListenerWithoutLogin() {
            public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
                if (remoteContainerName == null) {
                    GISClientService.executeCommand(container, content);
                }
            }

            public void addEvent(Runnable e) {
                GISServerService.this.addEvent(e);
            }
        });
    }

    @Override
    public Object getShell(Agent requester) {
        return new Shell(requester);
    }

    /** The subscriptions of an agent that ended go; they log out at the login listeners of their topic. */
    @Override
    protected void agentFinished(Agent agent) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, List<Subscription>> e : subscriptions.entrySet()) {
                String topic = e.getKey();
                for (Subscription s : new ArrayList<>(e.getValue())) {
                    if (s.agent == agent) {
                        e.getValue().remove(s);
                        for (GISTopicServerListener l : loginListeners(topic, s.listener)) {
                            events.add(() -> l.addEvent(() -> l.handleLogoutTopic(topic, null)));
                        }
                    }
                }
            }
        }
        events.forEach(Runnable::run);
    }

    /**
     * Called by a client service for each topic its container subscribes to; the first call for a
     * topic is a login on it.
     */
    public void login(String topic, GISClientService client) {
        String name = client.getContainer().getContainerName();
        Address address = client.getContainer().getContainerAddress();
        List<GISTopicServerListener> told;
        synchronized (this) {
            clients.put(name, client);
            if (!logins.computeIfAbsent(topic, t -> new LinkedHashSet<>()).add(name)) {
                return;
            }
            told = loginListeners(topic, null);
        }
        for (GISTopicServerListener l : told) {
            l.addEvent(() -> l.handleLoginTopic(topic, name, address));
        }
    }

    /**
     * Called by a client service whose container stops: logs it out of every topic.
     */
    public void logout(GISClientService client) {
        String name = client.getContainer().getContainerName();
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            if (clients.get(name) != client) {
                return;
            }
            clients.remove(name);
            for (Map.Entry<String, Set<String>> e : logins.entrySet()) {
                String topic = e.getKey();
                if (e.getValue().remove(name)) {
                    for (GISTopicServerListener l : loginListeners(topic, null)) {
                        events.add(() -> l.addEvent(() -> l.handleLogoutTopic(topic, name)));
                    }
                }
            }
        }
        events.forEach(Runnable::run);
    }

    /**
     * Delivers a topic a client container submitted to the subscribers of this container.
     */
    public void receive(String topic, Object content, String reason, GISClientService client) {
        deliver(topic, content, reason, client.getContainer().getContainerName(), client.getContainer().getContainerAddress());
    }

    private void subscribe(Agent agent, String topic, GISTopicServerListenerWithoutLogin l) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            List<Subscription> subs = subscriptions.computeIfAbsent(topic, t -> new ArrayList<>());
            if (l instanceof GISTopicServerListener) {
                GISTopicServerListener full = (GISTopicServerListener) l;
                for (String name : logins.getOrDefault(topic, Collections.emptySet())) {
                    Address address = clients.get(name).getContainer().getContainerAddress();
                    events.add(() -> full.addEvent(() -> full.handleLoginTopic(topic, name, address)));
                }
                for (Subscription s : subs) {
                    if (s.listener != l && s.agent != null) {
                        events.add(() -> full.addEvent(() -> full.handleLoginTopic(topic, null, null)));
                    }
                }
            }
            if (agent != null) {
                for (GISTopicServerListener other : loginListeners(topic, l)) {
                    events.add(() -> other.addEvent(() -> other.handleLoginTopic(topic, null, null)));
                }
            }
            subs.add(new Subscription(agent, l));
        }
        events.forEach(Runnable::run);
    }

    /** Login listeners of topic, but for except; called holding the lock. */
    private List<GISTopicServerListener> loginListeners(String topic, GISTopicServerListenerWithoutLogin except) {
        List<GISTopicServerListener> result = new ArrayList<>();
        for (Subscription s : subscriptions.getOrDefault(topic, Collections.emptyList())) {
            if (s.listener instanceof GISTopicServerListener && s.listener != except) {
                result.add((GISTopicServerListener) s.listener);
            }
        }
        return result;
    }

    private void deliver(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
        List<Subscription> subs;
        synchronized (this) {
            subs = new ArrayList<>(subscriptions.getOrDefault(topic, Collections.emptyList()));
        }
        for (Subscription s : subs) {
            s.listener.addEvent(() -> s.listener.handleTopic(topic, content, reason, remoteContainerName, remoteClientAddress));
        }
    }

    private synchronized List<GISClientService> getClients() {
        return new ArrayList<>(clients.values());
    }

    /**
     * Access of one agent to the server.
     */
    public class Shell {

        private final Agent agent;

        Shell(Agent agent) {
            this.agent = agent;
        }

        /**
         * A GISTopicServerListener is told at once of the logins that already exist on the topic:
         * client containers by name, other agents of this container with a null name.
         */
        public void subscribeTopic(String topic, GISTopicServerListenerWithoutLogin listener) {
            subscribe(agent, topic, listener);
        }

        public void sendTopicToLocal(String topic, Object content) {
            sendTopicToLocal(topic, content, null);
        }

        public void sendTopicToLocal(String topic, Object content, String reason) {
            deliver(topic, content, reason, null, null);
        }

        public boolean sendTopic(String containerName, String topic, Object content) {
            return sendTopic(containerName, topic, content, null);
        }

        /**
         * @return false when no client container of that name is logged in
         */
        public boolean sendTopic(String containerName, String topic, Object content, String reason) {
            GISClientService client;
            synchronized (GISServerService.this) {
                client = clients.get(containerName);
            }
            if (client == null) {
                return false;
            }
            client.deliver(topic, content, reason);
            return true;
        }

        /** To the subscribers of this container and of every client container. */
        public void broadcastTopic(String topic, Object content) {
            sendTopicToLocal(topic, content);
            broadcastTopicToClients(topic, content);
        }

        public void broadcastTopicToClients(String topic, Object content) {
            for (GISClientService client : getClients()) {
                client.deliver(topic, content, null);
            }
        }

        public boolean hasSomeSubscriber(String topic) {
            synchronized (GISServerService.this) {
                return !subscriptions.getOrDefault(topic, Collections.emptyList()).isEmpty()
                        || !logins.getOrDefault(topic, Collections.emptySet()).isEmpty();
            }
        }

        /** The server keeps no history of sent topics, so there is nothing to clear. */
        public void clearHistoryCache() {
        }
    }
}
