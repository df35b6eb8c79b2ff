package cyvobex.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.function.Consumer;

import lormero.container.AgentContainer;
import lormero.container.agent.CMAgent;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.AgentInfo;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.platform.Platform;

/** Test agent: its idle task hands messages to {@link #idle}; tests run code on its thread by addEvent. */
public class ProtocolTestAgent extends CMAgent {

    public volatile Consumer<Message> idle = m -> { };

    @Override
    public void init(AgentInfo ai, int initState) {
        setIdleTask(new Task(this) {
            protected void handleIncomingMessage(Message m) {
                idle.accept(m);
            }
        });
    }

    /** Starts a new container with agents of the given names, in that order. */
    public static ProtocolTestAgent[] start(String container, String... names) throws Exception {
        return start(new ContainerStartup(), container, names);
    }

    /** Starts a new container of the startup (services, say) with agents of the given names. */
    public static ProtocolTestAgent[] start(ContainerStartup cs, String container, String... names) throws Exception {
        Platform.start(0, null, null);
        cs.setName(container);
        for (String n : names) {
            cs.addAgent(n, ProtocolTestAgent.class.getName(), new ArrayList<String>(), new HashMap<String, String>());
        }
        AgentContainer c = Platform.createContainer(cs);
        ProtocolTestAgent[] agents = new ProtocolTestAgent[names.length];
        for (int i = 0; i < names.length; i++) {
            agents[i] = (ProtocolTestAgent) c.getAgentManager().getAgentInstance(names[i]);
        }
        return agents;
    }

    /** Opens a conversation with the message; each answer is added to the queue as "PERFORMATIVE content". */
    public void ask(Address to, String performative, String protocol, Object content, final Queue<String> answers) {
        addEvent(() -> {
            Message m = Message.newInstance(performative, getAddress(), to);
            m.setProtocol(protocol);
            m.setContent(content);
            try {
                new Task(this) {
                    protected void handleIncomingMessage(Message a) {
                        answers.add(a.getPerformative() + " " + a.getContent());
                    }
                }.sendMessage(m);
            } catch (InvisibleContainerException e) {
                answers.add(e.toString());
            }
        });
    }
}
