package cyvobex.protocol.request;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;

/**
 * Initiator of the FIPA request protocol: sends the REQUEST when built. INFORM-DONE goes to
 * {@link #informDone()}, INFORM-RESULT to {@link #informResult(Object)}; FAILURE, REFUSE, NOT-UNDERSTOOD
 * or an unreachable receiver arrive as informResult(null). AGREE is only noted.
 */
public abstract class RequestInitiatorTask extends Task {

    public RequestInitiatorTask(ConversationUnit owner, Address receiver, Object content) {
        super(owner);
        Message m = Message.newInstance(MessageConstants.REQUEST, owner.getAddress(), receiver);
        m.setProtocol(MessageConstants.PROTOCOL_REQUEST);
        m.setContent(content);
        try {
            sendMessage(m);
        } catch (InvisibleContainerException e) {
            owner.getLogger().warning("Cannot send request to " + receiver + ": " + e.getMessage());
            cancelTask();
            owner.addEvent(() -> informResult(null));
        }
    }

    protected abstract void informDone();

    protected abstract void informResult(Object result);

    @Override
    protected void handleIncomingMessage(Message m) {
        String p = m.getPerformative();
        if (MessageConstants.AGREE.equalsIgnoreCase(p)) {
            return;
        }
        cancelTask();
        if (MessageConstants.INFORM_DONE.equalsIgnoreCase(p)) {
            informDone();
        } else if (MessageConstants.INFORM_RESULT.equalsIgnoreCase(p)) {
            informResult(m.getContent());
        } else {
            informResult(null);
        }
    }
}
