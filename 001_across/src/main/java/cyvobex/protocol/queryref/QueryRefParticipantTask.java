package cyvobex.protocol.queryref;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;

/**
 * Participant of the FIPA query-ref protocol. {@link #processQuery(Message)} gets the QUERY-REF and answers
 * by {@link #informResult(Object)} (INFORM-RESULT) or {@link #refuse()} (REFUSE), which ends it.
 */
public abstract class QueryRefParticipantTask extends Task {

    private final Message queryMessage;

    /** @param start false when the caller starts the task later by {@link #start()} */
    public QueryRefParticipantTask(ConversationUnit owner, Message query, boolean start) {
        super(owner);
        this.queryMessage = query;
        if (start) {
            owner.addEvent(this::start);
        }
    }

    @Override
    public void start() {
        if (queryMessage.getConversationID() != null) {
            register(queryMessage.getConversationID());
        }
        processQuery(queryMessage);
    }

    protected abstract void processQuery(Message queryMessage);

    @Override
    protected void handleIncomingMessage(Message m) {
        getConversationUnit().getLogger().warning("Unexpected message in query-ref protocol: " + m);
    }

    protected void informResult(Object result) {
        reply(MessageConstants.INFORM_RESULT, result);
    }

    protected void refuse() {
        reply(MessageConstants.REFUSE, null);
    }

    private void reply(String performative, Object content) {
        Message m = queryMessage.getReply();
        m.setPerformative(performative);
        m.setContent(content);
        try {
            sendMessage(m);
        } catch (InvisibleContainerException e) {
            getConversationUnit().getLogger().warning("Cannot answer query: " + e.getMessage());
        }
        cancelTask();
    }
}
