package cyvobex.protocol.request;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;

/**
 * Participant of the FIPA request protocol. {@link #processRequest(Message)} gets the REQUEST; the answer
 * (INFORM-DONE, INFORM-RESULT or FAILURE) may be sent then or later, and ends the conversation.
 */
public abstract class RequestParticipantTask extends Task {

    private final Message requestMessage;

    /** Starts at once: processRequest runs next on the owner's thread. */
    public RequestParticipantTask(ConversationUnit owner, Message request) {
        this(owner, request, true);
    }

    /** @param start false when the caller starts the task later by {@link #start()} */
    public RequestParticipantTask(ConversationUnit owner, Message request, boolean start) {
        super(owner);
        this.requestMessage = request;
        if (start) {
            owner.addEvent(this::start);
        }
    }

    @Override
    public void start() {
        if (requestMessage.getConversationID() != null) {
            register(requestMessage.getConversationID());
        }
        processRequest(requestMessage);
    }

    protected abstract void processRequest(Message requestMessage);

    @Override
    protected void handleIncomingMessage(Message m) {
        getConversationUnit().getLogger().warning("Unexpected message in request protocol: " + m);
    }

    protected void informDone() {
        reply(MessageConstants.INFORM_DONE, null);
    }

    protected void informResult(Object result) {
        reply(MessageConstants.INFORM_RESULT, result);
    }

    protected void failure(Object content) {
        reply(MessageConstants.FAILURE, content);
    }

    private void reply(String performative, Object content) {
        Message m = requestMessage.getReply();
        m.setPerformative(performative);
        m.setContent(content);
        try {
            sendMessage(m);
        } catch (InvisibleContainerException e) {
            getConversationUnit().getLogger().warning("Cannot answer request: " + e.getMessage());
        }
        cancelTask();
    }
}
