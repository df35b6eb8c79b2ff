package lormero.container.service;

import java.util.logging.Level;

import lormero.container.AgentContainer;
import lormero.container.EventThread;
import lormero.container.agent.Agent;
import lormero.ontology.ServiceInfo;

/**
 * A container service. Its init, events and shutdown run on its own thread, named
 * "container: service: main service thread"; agents use it through the shell it gives them.
 */
public abstract class Service {

    protected AgentContainer container;
    protected String name;
    protected java.util.logging.Logger logger;
    protected ServiceInfo serviceInfo;
    private EventThread thread;

    /** Starts the service and waits until its init is done. Called by the container. */
    public final void launch(AgentContainer container, ServiceInfo si) throws InterruptedException {
        this.container = container;
        this.serviceInfo = si;
        this.name = si.getName();
        this.logger = java.util.logging.Logger.getLogger(container.getContainerName() + "." + name);
        thread = new EventThread(container.getContainerName() + ": " + name + ": main service thread", logger,
                new Runnable() {
                    public void run() {
                        init();
                    }
                }, new Runnable() {
                    public void run() {
                        shutdown();
                    }
                });
        thread.start();
        thread.awaitStarted(Long.MAX_VALUE);
    }

    /** Runs first on the service's thread. */
    protected void init() {
    }

    /** @return the object through which the agent uses the service */
    public abstract Object getShell(Agent requester);

    /** Called on the service's thread when an agent of the container has ended. */
    protected void agentFinished(Agent agent) {
    }

    /** Runs last on the service's thread, after the container's agents have ended. */
    protected void shutdown() {
    }

    /** Tells the service that an agent of its container has ended. Called by the container. */
    public final void agentEnded(final Agent agent) {
        addEvent(new Runnable() {
            public void run() {
                agentFinished(agent);
            }
        });
    }

    /** Ends the service's thread; shutdown() runs on it. */
    public final void stop(long waitMillis) {
        thread.stop();
        thread.join(waitMillis);
    }

    public void addEvent(Runnable event) {
        thread.addEvent(event);
    }

    public AgentContainer getContainer() {
        return container;
    }

    public String getName() {
        return name;
    }

    public void log(Level level, String[] callPoint, String msg) {
        logger.logp(level, container.getContainerName() + ": " + name + (callPoint[0] == null ? "" : " " + callPoint[0]),
                callPoint[1], msg);
    }
}
