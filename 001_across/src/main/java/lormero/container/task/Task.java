package lormero.container.task;

import java.util.concurrent.atomic.AtomicLong;

import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

/**
 * A part of a conversation. The task registers under the conversation id of the messages it
 * sends: a new id for a message without one, the message's own id for a reply.
 */
public abstract class Task {

    private static final AtomicLong lastConversationID = new AtomicLong();
    private final ConversationUnit conversationUnit;
    private String conversationID;
    private boolean cancelled;

    public Task(ConversationUnit cu) {
        this.conversationUnit = cu;
    }

    protected abstract void handleIncomingMessage(Message m);

    /** Hands a message routed to this task to it. */
    public void incomingMessage(Message m) {
        handleIncomingMessage(m);
    }

    public void sendMessage(Message m) throws InvisibleContainerException {
        if (m.getConversationID() == null) {
            m.setConversationID(getConversationID());
        } else {
            register(m.getConversationID());
        }
        conversationUnit.sendMessage(m);
    }

    /** Answers NOT-UNDERSTOOD with the reason as content. */
    protected void sendNotUnderstood(Message m, String reason) {
        Message reply = m.getReply();
        reply.setPerformative("NOT-UNDERSTOOD");
        reply.setContent(reason);
        try {
            conversationUnit.sendMessage(reply);
        } catch (InvisibleContainerException ex) {
            conversationUnit.getLogger().warning("Cannot send NOT-UNDERSTOOD: " + ex.getMessage());
        }
    }

    /** @return this task's conversation id, made and registered on first use */
    protected String getConversationID() {
        if (conversationID == null) {
            conversationID = conversationUnit.getAddress() + "#" + lastConversationID.incrementAndGet();
            register(conversationID);
        }
        return conversationID;
    }

    /** Routes the conversation's later messages to this task. */
    protected void register(String id) {
        if (!cancelled) {
            conversationUnit.registerTask(id, this);
        }
    }

    /** Unregisters the task: later messages of its conversations go to the idle task. */
    public void cancelTask() {
        cancelled = true;
        conversationUnit.unregisterTask(this);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Address getAddress() {
        return conversationUnit.getAddress();
    }

    protected ConversationUnit getConversationUnit() {
        return conversationUnit;
    }

    /** Starts a task built to start later; plain tasks need no start. */
    public void start() {
    }
}
