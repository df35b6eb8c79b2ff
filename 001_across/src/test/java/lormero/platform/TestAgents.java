package lormero.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;

/** Agents and helpers shared by the platform tests. */
public class TestAgents {

    /** Messages received by every Probe agent of this JVM. */
    public static final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

    /** Keeps what it receives. */
    public static class Probe extends Agent {
        protected void handleIncomingMessage(Message m) {
            received.add(m);
        }
    }

    /** Answers every message with INFORM, its own name and the content. */
    public static class Echo extends Agent {
        protected void handleIncomingMessage(Message m) {
            Message reply = m.getReply();
            reply.setPerformative("INFORM");
            reply.setContent(getName() + ":" + m.getContent());
            try {
                sendMessage(reply);
            } catch (InvisibleContainerException ex) {
                logSevere(ex.toString());
            }
        }
    }

    /** Starts a container with the given agents (name, class, name, class, ...). */
    public static AgentContainer container(String name, Object... agents) throws Exception {
        ContainerStartup cs = new ContainerStartup();
        cs.setName(name);
        for (int i = 0; i < agents.length; i += 2) {
            cs.addAgent((String) agents[i], ((Class<?>) agents[i + 1]).getName(), new ArrayList<String>(), new HashMap<String, String>());
        }
        return Platform.createContainer(cs);
    }
}
