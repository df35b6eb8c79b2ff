package lormero.container;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import lormero.container.agent.Agent;
import lormero.container.library.LibraryManager;
import lormero.container.service.Service;
import lormero.container.transport.Address;
import lormero.container.transport.MessageTransport;
import lormero.ontology.AgentInfo;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Libraries;
import lormero.ontology.LormeroParam;
import lormero.ontology.ServiceInfo;
import lormero.platform.Platform;

/**
 * A container of agents and services on the platform. Its attributes come from its startup
 * record; the attribute "libraries" names the folder of its libraries (default "libraries").
 */
public class AgentContainer {

    private static final Timer sharedTimer = new Timer("lormero timer", true);
    /** Timer whose tasks should hand their work to an agent through addEvent. */
    public final Timer TIMER = sharedTimer;

    /** How long the start waits for an agent's init before it starts the next agent. */
    private static final long AGENT_INIT_WAIT = 30000;

    private final String containerName;
    private final Address containerAddress;
    private final LinkedHashMap<String, LinkedList<String>> properties = new LinkedHashMap<String, LinkedList<String>>();
    private final ServiceManager serviceManager = new ServiceManager();
    private final AgentManager agentManager = new AgentManager();
    private final LibraryManager libraryManager;
    private final MessageTransport messageTransport;
    private volatile boolean running = true;
    private boolean stopped;

    public AgentContainer(ContainerStartup cs, Address platformAddress) {
        containerName = cs.getName();
        containerAddress = Address.getContainerAddress(platformAddress.getHost(), platformAddress.getPort(), containerName);
        for (LormeroParam p : cs.getLormeroParam()) {
            LinkedList<String> values = properties.get(p.getName());
            if (values == null) {
                values = new LinkedList<String>();
                properties.put(p.getName(), values);
            }
            values.add(p.getValue());
        }
        String libs = getProperty("libraries");
        libraryManager = new LibraryManager(new File(libs == null ? "libraries" : libs));
        messageTransport = new MessageTransport(containerAddress);
    }

    /** Starts the services, then the agents, each in turn after the init of the one before. */
    public void start(ContainerStartup cs) throws Exception {
        for (ServiceInfo si : cs.getServiceInfo()) {
            Service s = (Service) load(si.getMainClass(), si.getLibraries());
            s.launch(this, si);
            serviceManager.add(s);
        }
        lormero.platform.transport.MessageTransport.registerContainer(messageTransport);
        for (AgentInfo ai : cs.getAgentInfo()) {
            startAgent(ai).awaitInit(AGENT_INIT_WAIT);
        }
    }

    private Object load(String mainClass, Libraries libs) throws Exception {
        ClassLoader cl = libraryManager.getClassLoader(libs == null ? null : libs.getLibrary());
        return Class.forName(mainClass, true, cl).getDeclaredConstructor().newInstance();
    }

    /** Creates the agent by reflection; its init runs on its own thread. */
    public Agent startAgent(AgentInfo ai) throws Exception {
        Agent agent = (Agent) load(ai.getMainClass(), ai.getLibraries());
        agentManager.add(ai.getName(), agent);
        messageTransport.addMessageReceiver(ai.getName(), agent);
        agent.launch(this, ai, agent.getClass().getClassLoader());
        return agent;
    }

    /** Called when an agent has ended. */
    public void agentFinished(Agent agent) {
        agentManager.remove(agent);
        messageTransport.removeMessageReceiver(agent.getName());
        for (Service s : serviceManager.getServices()) {
            s.agentEnded(agent);
        }
    }

    /**
     * Stops the agents, then the services, and leaves the platform. A call while another thread
     * stops the container waits (at most 10 s) until it has stopped.
     */
    public void shutdown() {
        synchronized (this) {
            long end = System.currentTimeMillis() + 10000;
            while (!running && !stopped && System.currentTimeMillis() < end) {
                try {
                    wait(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
            if (!running) {
                return;
            }
            running = false;
        }
        List<Agent> agents = new ArrayList<Agent>(agentManager.getAgents());
        for (Agent a : agents) {
            a.stop();
        }
        for (Agent a : agents) {
            a.join(3000);
        }
        List<Service> services = new ArrayList<Service>(serviceManager.getServices());
        Collections.reverse(services);
        for (Service s : services) {
            s.stop(3000);
        }
        lormero.platform.transport.MessageTransport.deregisterContainer(messageTransport);
        Platform.containerStopped(this);
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public String getContainerName() {
        return containerName;
    }

    public Address getContainerAddress() {
        return containerAddress;
    }

    /** @return the attribute's first value, or null */
    public String getProperty(String name) {
        LinkedList<String> values = properties.get(name);
        return values == null ? null : values.getFirst();
    }

    /** @return every value of the attribute, or null */
    public LinkedList<String> getMultipleProperty(String name) {
        LinkedList<String> values = properties.get(name);
        return values == null ? null : new LinkedList<String>(values);
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public AgentManager getAgentManager() {
        return agentManager;
    }

    public LibraryManager getLibraryManager() {
        return libraryManager;
    }

    public MessageTransport getMessageTransport() {
        return messageTransport;
    }
}
