/*
 * Checks how messages between CMAgents in two containers are routed. Messages that belong to a
 * task's conversation go to that task; all others go to the receiver's idle task. Both containers,
 * and the static asker and answerer, are set up once for all tests. Test code runs on the asker's
 * event thread through onAsker. Every outcome, including exceptions, ends up as a string in the
 * shared log, which the test thread polls. The tests share that log, so each test consumes exactly
 * the entries it causes.
 */
package lormero.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import lormero.container.agent.CMAgent;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.platform.Platform;
import lormero.platform.TestAgents;

/** Conversations between CMAgents in two containers of one platform. */
public class CMAgentConversationTest {

    /**
     * Written by both agents' tasks and by onAsker, and read by the test thread.
     */
    static final BlockingQueue<String> log = new LinkedBlockingQueue<String>();
    static Asker asker;
    static CMAgent answerer;

    /** Its idle task answers a REQUEST with INFORM; anything else is logged. */
    public static class Answerer extends CMAgent {
        public void init(AgentInfo ai, int initState) {
            setIdleTask(new Task(this) {
                protected void handleIncomingMessage(Message m) {
                    if (!"REQUEST".equals(m.getPerformative())) {
                        log.add("answerer idle: " + m.getContent());
                        return;
                    }
                    // The reply built from the request stays in the request's conversation. That
                    // is how it reaches the asking RequestTask rather than the asker's idle task.
                    Message reply = m.getReply();
                    reply.setPerformative("INFORM");
                    reply.setContent("re " + m.getContent());
                    try {
                        sendMessage(reply);
                    } catch (InvisibleContainerException ex) {
                        log.add(ex.toString());
                    }
                }
            });
        }
    }

    /** Logs what reaches its idle task. */
    public static class Asker extends CMAgent {
        public void init(AgentInfo ai, int initState) {
            setIdleTask(new Task(this) {
                protected void handleIncomingMessage(Message m) {
                    log.add("asker idle: " + m.getContent());
                }
            });
        }
    }

    /** Sends one request and logs the reply routed to it. */
    static class RequestTask extends Task {
        /**
         * super(asker) comes before the send, so the request goes out as this task's message.
         */
        RequestTask(String content) throws InvisibleContainerException {
            super(asker);
            Message m = Message.newInstance("REQUEST", null, answerer.getAddress());
            m.setContent(content);
            sendMessage(m);
        }

        protected void handleIncomingMessage(Message m) {
            log.add("task: " + m.getPerformative() + " " + m.getContent() + " from " + m.getSender().getName());
            // The task ends after its first reply.
            cancelTask();
        }
    }

    @BeforeClass
    public static void startContainers() throws Exception {
        // Starts the platform on port 0, without multicast or an interface.
        Platform.start(0, null, null);
        answerer = (CMAgent) TestAgents.container("c2", "answerer", Answerer.class).getAgentManager().getAgentInstance("answerer");
        asker = (Asker) TestAgents.container("c1", "asker", Asker.class).getAgentManager().getAgentInstance("asker");
        Thread.sleep(300);
    }

    /**
     * Wraps r so that anything it throws becomes a log entry. sendingToAMissingAgentThrows depends
     * on this to see the exception.
     */
    private static void onAsker(final ThrowingRunnable r) {
        asker.addEvent(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Exception ex) {
                    log.add(ex.toString());
                }
            }
        });
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void replyGoesToTheTaskAndOtherMessagesToTheIdleTask() throws Exception {
        onAsker(() -> new RequestTask("q1"));
        assertEquals("task: INFORM re q1 from answerer", log.poll(5, TimeUnit.SECONDS));
        // a message in no known conversation goes to the receiver's idle task
        onAsker(() -> {
            Message m = Message.newInstance("INFORM", null, answerer.getAddress());
            m.setContent("news");
            asker.sendMessage(m);
        });
        assertEquals("answerer idle: news", log.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void afterCancelTheConversationFallsToTheIdleTask() throws Exception {
        // A one-element array lets the lambda hand the sent message back to the test thread.
        final Message[] request = new Message[1];
        onAsker(() -> {
            Task t = new Task(asker) {
                protected void handleIncomingMessage(Message m) {
                    log.add("cancelled task got it");
                }
            };
            request[0] = Message.newInstance("REQUEST", null, answerer.getAddress());
            request[0].setContent("q2");
            t.sendMessage(request[0]);
            // The task is cancelled right after sending, before the answer can arrive. The answer
            // then reaches the asker's idle task as "asker idle: re q2". The conversation ID
            // checked below was set on the request when it was sent.
            t.cancelTask();
        });
        assertEquals("asker idle: re q2", log.poll(5, TimeUnit.SECONDS));
        assertNotNull(request[0].getConversationID());
    }

    @Test
    public void sendingToAMissingAgentThrows() throws Exception {
        // Uses the same port and container as the answerer but an agent name that does not exist
        // there.
        Address nobody = Address.getAgentAddress("127.0.0.1", answerer.getAddress().getPort(), "c2", "nobody");
        onAsker(() -> asker.sendMessage(Message.newInstance("INFORM", null, nobody)));
        String error = log.poll(5, TimeUnit.SECONDS);
        // Throwable.toString begins with the class name, so the prefix identifies the exception
        // whatever its message is.
        assertTrue(error, error.startsWith(InvisibleContainerException.class.getName()));
    }
}
