package cyvobex.protocol.queryif;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;

/**
 * Participant of the FIPA query-if protocol. {@link #processQuery(Message)} gets the QUERY-IF and answers
 * by {@link #informTrue()} or {@link #informFalse()} (INFORM-T/F with "TRUE" or "FALSE"), which ends it.
 */
public abstract class QueryIfParticipantTask extends Task {

    private final Message queryMessage;

    /** @param start false when the caller starts the task later by {@link #start()} */
    public QueryIfParticipantTask(ConversationUnit owner, Message query, boolean start) {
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
        getConversationUnit().getLogger().warning("Unexpected message in query-if protocol: " + m);
    }

    protected void informTrue() {
        reply("TRUE");
    }

    protected void informFalse() {
        reply("FALSE");
    }

    private void reply(String answer) {
        Message m = queryMessage.getReply();
        m.setPerformative(MessageConstants.INFORM_TF);
        m.setContent(answer);
        try {
            sendMessage(m);
        } catch (InvisibleContainerException e) {
            getConversationUnit().getLogger().warning("Cannot answer query: " + e.getMessage());
        }
        cancelTask();
    }
}
