package lormero.container.sysservice.directory;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.container.service.Service;
import lormero.platform.Platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Directory of the agents of a container ("container/directory") and the services they offer. The
 * directory services of the containers of one platform form one directory: a subscriber hears of
 * the matching records of every container. All containers count as visible to each other.
 */
public class DirectoryService extends Service {

    /** Records of the agents of this container. */
    private final List<DirectoryRecord> records = new ArrayList<>();
    /** Subscriptions of the agents of this container. */
    private final List<Subscription> subscriptions = new ArrayList<>();

    private static class Subscription {
        final Agent agent;
        final DirectoryListener listener;
        final String filter;

        Subscription(Agent agent, DirectoryListener listener, String filter) {
            this.agent = agent;
            this.listener = listener;
            this.filter = filter;
        }
    }

    @Override
    public Object getShell(Agent requester) {
        return new Shell(requester);
    }

    /** The records and subscriptions of an agent that ended leave the directory. */
    @Override
    protected void agentFinished(Agent agent) {
        synchronized (DirectoryService.class) {
            subscriptions.removeIf(s -> s.agent == agent);
            deregister(r -> r.address == agent.getAddress());
        }
    }

    /** The records of this container leave the directory. */
    @Override
    protected void shutdown() {
        synchronized (DirectoryService.class) {
            subscriptions.clear();
            deregister(r -> true);
        }
    }

    /** Removes the records that match and tells every directory; called holding the lock. */
    private void deregister(Predicate<DirectoryRecord> which) {
        List<DirectoryRecord> gone = new ArrayList<>();
        for (DirectoryRecord r : records) {
            if (which.test(r)) {
                gone.add(r);
            }
        }
        records.removeAll(gone);
        if (!gone.isEmpty()) {
            for (DirectoryService d : getDirectories()) {
                d.tell(container.getContainerName(), gone.toArray(new DirectoryRecord[0]), false);
            }
        }
    }

    /** Tells the subscribers of this container of records registered (or gone) in a container. */
    private void tell(String containerName, DirectoryRecord[] changed, boolean registered) {
        for (Subscription s : subscriptions) {
            DirectoryRecord[] found = match(changed, s.filter);
            if (found.length == 0) {
                continue;
            }
            DirectoryListener l = s.listener;
            if (registered) {
                l.addEvent(() -> l.handleNewRegister(containerName, found, s.filter));
                l.addEvent(() -> l.handleVisible(containerName, found, s.filter));
            } else {
                l.addEvent(() -> l.handleDeregister(containerName, found, s.filter));
                l.addEvent(() -> l.handleInvisible(containerName, found, s.filter));
            }
        }
    }

    /** Records offering a service named filter (case ignored). */
    private static DirectoryRecord[] match(DirectoryRecord[] all, String filter) {
        List<DirectoryRecord> found = new ArrayList<>();
        for (DirectoryRecord r : all) {
            for (String service : r.getServices()) {
                if (service.equalsIgnoreCase(filter)) {
                    found.add(r);
                    break;
                }
            }
        }
        return found.toArray(new DirectoryRecord[0]);
    }

    private static List<DirectoryService> getDirectories() {
        List<DirectoryService> result = new ArrayList<>();
        for (AgentContainer c : Platform.getContainers()) {
            Service s = c.getServiceManager().getServiceInstance("container/directory");
            if (s instanceof DirectoryService) {
                result.add((DirectoryService) s);
            }
        }
        return result;
    }

    /**
     * Access of one agent to the directory.
     */
    public class Shell {

        private final Agent agent;

        Shell(Agent agent) {
            this.agent = agent;
        }

        /**
         * @param services names (String) of the services the agent offers
         * @throws DirectoryException when the agent is not in this directory's container
         */
        public void register(Agent agent, Collection services) throws DirectoryException {
            if (agent.getContainer() != container) {
                throw new DirectoryException("Agent " + agent.getName() + " is not in container " + container.getContainerName());
            }
            DirectoryRecord[] record = {new DirectoryRecord(agent.getAddress(), container.getContainerName(),
                    (String[]) services.toArray(new String[0]))};
            synchronized (DirectoryService.class) {
                records.add(record[0]);
                for (DirectoryService d : getDirectories()) {
                    d.tell(container.getContainerName(), record, true);
                }
            }
        }

        /**
         * The listener hears at once (handleVisible) of the matching records already registered,
         * one call per container, and later of each change.
         */
        public void subscribe(DirectoryListener listener, String filter) {
            synchronized (DirectoryService.class) {
                subscriptions.add(new Subscription(agent, listener, filter));
                for (DirectoryService d : getDirectories()) {
                    DirectoryRecord[] found = match(d.records.toArray(new DirectoryRecord[0]), filter);
                    String containerName = d.container.getContainerName();
                    if (found.length > 0) {
                        listener.addEvent(() -> listener.handleVisible(containerName, found, filter));
                    }
                }
            }
        }
    }
}
