package lormero.container.agent;

import java.util.Collection;
import java.util.TimerTask;
import java.util.logging.Level;

import lormero.container.AgentContainer;
import lormero.container.EventReceiver;
import lormero.container.EventThread;
import lormero.container.MessageReceiver;
import lormero.container.library.ClassLoaderOwner;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;

/**
 * An agent. Its init, incoming messages and events run in order on its own thread, named
 * "container: agent: main agent thread".
 */
public abstract class Agent implements MessageReceiver, EventReceiver, ClassLoaderOwner {

    protected java.util.logging.Logger logger;
    private AgentContainer container;
    private AgentInfo agentInfo;
    private Address address;
    private ClassLoader classLoader;
    private EventThread thread;
    private boolean threadPersistency;

    /**
     * Starts the agent in a container: its thread runs init first. Called by the container.
     */
    public final void launch(AgentContainer container, final AgentInfo ai, ClassLoader classLoader) {
        this.container = container;
        this.agentInfo = ai;
        this.classLoader = classLoader;
        this.address = Address.getAgentAddress(container.getContainerAddress().getHost(),
                container.getContainerAddress().getPort(), container.getContainerName(), ai.getName());
        this.logger = java.util.logging.Logger.getLogger(container.getContainerName() + "." + ai.getName());
        thread = new EventThread(container.getContainerName() + ": " + ai.getName() + ": main agent thread", logger,
                new Runnable() {
                    public void run() {
                        Thread.currentThread().setContextClassLoader(Agent.this.classLoader);
                        init(ai, 0);
                    }
                }, new Runnable() {
                    public void run() {
                        try {
                            finish();
                        } finally {
                            Agent.this.container.agentFinished(Agent.this);
                        }
                    }
                });
        thread.start();
    }

    /** Runs first on the agent's thread. */
    public void init(AgentInfo ai, int initState) {
    }

    /** Handles a message on the agent's thread. */
    protected abstract void handleIncomingMessage(Message m);

    /** Called once on the agent's thread when it ends. */
    protected void finish() {
    }

    public void incomingMessage(final Message m) {
        addEvent(new Runnable() {
            public void run() {
                handleIncomingMessage(m);
            }
        });
    }

    /** Sends a message; the sender is this agent unless set. */
    public void sendMessage(Message m) throws InvisibleContainerException {
        if (m.getSender() == null) {
            m.setSender(address);
        }
        container.getMessageTransport().send(m);
    }

    /** Sends one message to several agents, through the platform's multicast group where it has one. */
    public void sendMessage(Message m, Collection<Address> receivers) throws InvisibleContainerException {
        if (m.getSender() == null) {
            m.setSender(address);
        }
        container.getMessageTransport().send(m, receivers);
    }

    public void addEvent(Runnable event) {
        thread.addEvent(event);
    }

    /** Runs the event on the agent's thread after the delay. */
    public void scheduleEvent(final Runnable event, long delayMs) {
        container.TIMER.schedule(new TimerTask() {
            public void run() {
                addEvent(event);
            }
        }, delayMs);
    }

    /** The agent always keeps its own thread; the flag is only recorded. */
    public void setThreadPersistency(boolean persistent) {
        this.threadPersistency = persistent;
    }

    /** Ends the agent after the work running now; finish() is then called. */
    public void stop() {
        thread.stop();
    }

    /** Ends the agent at once: no event still queued runs. */
    public void kill() {
        thread.stop();
    }

    public boolean isRunning() {
        return thread.isRunning();
    }

    /** Waits up to the given time for the agent's init to be done. */
    public void awaitInit(long millis) throws InterruptedException {
        thread.awaitStarted(millis);
    }

    /** Waits up to the given time for the agent to end. */
    public void join(long millis) {
        thread.join(millis);
    }

    public AgentContainer getContainer() {
        return container;
    }

    public String getName() {
        return agentInfo.getName();
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    public Address getAddress() {
        return address;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public java.util.logging.Logger getLogger() {
        return logger;
    }

    /** Logs with the agent's container and name as the source, followed by the call point. */
    public void log(Level level, String[] callPoint, String msg) {
        logger.logp(level, thread.getName().replace(": main agent thread", "")
                + (callPoint[0] == null ? "" : " " + callPoint[0]), callPoint[1], msg);
    }

    public void logSevere(String msg) {
        log(Level.SEVERE, new String[2], msg);
    }

    public void logWarning(String msg) {
        log(Level.WARNING, new String[2], msg);
    }

    public void logInfo(String msg) {
        log(Level.INFO, new String[2], msg);
    }
}
