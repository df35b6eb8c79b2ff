package cyvobex.protocol.subscribe;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;

/**
 * Participant of the FIPA subscribe protocol. {@link #processSubscribe(Message)} gets the SUBSCRIBE; each
 * later {@link #informResult(Object)} sends the subscriber one more INFORM-RESULT, until the task is
 * cancelled.
 */
public abstract class SubscribeParticipantTask extends Task {

    protected Message subscribeMessage;

    /** @param start false when the caller starts the task later by {@link #start()} */
    public SubscribeParticipantTask(ConversationUnit owner, Message subscribe, boolean start) {
        super(owner);
        this.subscribeMessage = subscribe;
        if (start) {
            owner.addEvent(this::start);
        }
    }

    @Override
    public void start() {
        if (subscribeMessage.getConversationID() != null) {
            register(subscribeMessage.getConversationID());
        }
        processSubscribe(subscribeMessage);
    }

    protected abstract void processSubscribe(Message subscribeMessage);

    @Override
    protected void handleIncomingMessage(Message m) {
        getConversationUnit().getLogger().warning("Unexpected message in subscribe protocol: " + m);
    }

    /** Sends the subscriber the result; a cancelled subscription sends nothing. */
    public void informResult(Object result) {
        if (isCancelled()) {
            return;
        }
        Message m = subscribeMessage.getReply();
        m.setPerformative(MessageConstants.INFORM_RESULT);
        m.setContent(result);
        try {
            sendMessage(m);
        } catch (InvisibleContainerException e) {
            getConversationUnit().getLogger().warning("Cannot inform subscriber: " + e.getMessage());
        }
    }
}
