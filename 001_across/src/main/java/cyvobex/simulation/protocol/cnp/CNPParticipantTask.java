package cyvobex.simulation.protocol.cnp;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;

/**
 * Participant of the contract net. {@link #prepareProposal()} answers the CFP by {@link #sendProposal(Object)},
 * {@link #sendRefuse()} or NOT-UNDERSTOOD. After a proposal the task waits, in wall time, up to its timeout
 * for ACCEPT-PROPOSAL ({@link #proposalAccepted(Message)}, then {@link #sendDone(Object)} or
 * {@link #sendFailure(Object)}) or REJECT-PROPOSAL ({@link #proposalRefused(Message)}); else {@link #timeout()} is
 * called.
 */
public abstract class CNPParticipantTask extends Task {

    protected ConversationUnit owner;
    protected Message cfpMessage;
    protected Object submitedProposal;
    private final int timeoutMs;
    private boolean waitingForAnswer;

    /** Starts at once: prepareProposal runs next on the owner's thread. */
    public CNPParticipantTask(ConversationUnit owner, int timeout, Message cfp) {
        this(owner, timeout, cfp, true);
    }

    /** @param start false when the caller starts the task later by {@link #start()} or answers by itself */
    public CNPParticipantTask(ConversationUnit owner, int timeout, Message cfp, boolean start) {
        super(owner);
        this.owner = owner;
        this.timeoutMs = timeout;
        this.cfpMessage = cfp;
        if (start) {
            owner.addEvent(this::start);
        }
    }

    /** A task without a CFP message, started by {@link #start()}. */
    public CNPParticipantTask(ConversationUnit owner, int timeout) {
        this(owner, timeout, null, false);
    }

    @Override
    public void start() {
        prepareProposal();
    }

    protected abstract void prepareProposal();

    protected abstract void proposalAccepted(Message acceptMessage);

    protected abstract void proposalRefused(Message rejectMessage);

    /** Called when no answer to the proposal came in time; a later answer is handled unless the task is cancelled. */
    protected void timeout() {
    }

    @Override
    protected void handleIncomingMessage(Message m) {
        boolean accepted = MessageConstants.ACCEPT_PROPOSAL.equalsIgnoreCase(m.getPerformative());
        if (!waitingForAnswer || !accepted && !MessageConstants.REJECT_PROPOSAL.equalsIgnoreCase(m.getPerformative())) {
            owner.getLogger().warning("Unexpected message in contract net: " + m);
            return;
        }
        waitingForAnswer = false;
        if (accepted) {
            proposalAccepted(m);
        } else {
            proposalRefused(m);
            cancelTask();
        }
    }

    /** Sends PROPOSE with the content and waits for the answer. */
    protected void sendProposal(Object content) {
        submitedProposal = content;
        if (cfpMessage == null) {
            return;
        }
        if (reply(MessageConstants.PROPOSE, content)) {
            waitingForAnswer = true;
            owner.scheduleEvent(() -> {
                if (waitingForAnswer && !isCancelled()) {
                    timeout();
                }
            }, timeoutMs);
        }
    }

    protected void sendRefuse() {
        reply(MessageConstants.REFUSE, null);
        cancelTask();
    }

    /** Reports the accepted work done (INFORM-DONE), which ends the task. */
    protected void sendDone(Object content) throws InvisibleContainerException {
        send(MessageConstants.INFORM_DONE, content);
        cancelTask();
    }

    /** Reports the accepted work failed (FAILURE), which ends the task. */
    protected void sendFailure(Object content) throws InvisibleContainerException {
        send(MessageConstants.FAILURE, content);
        cancelTask();
    }

    private boolean reply(String performative, Object content) {
        try {
            send(performative, content);
            return true;
        } catch (InvisibleContainerException e) {
            owner.getLogger().warning("Cannot answer CFP: " + e.getMessage());
            return false;
        }
    }

    private void send(String performative, Object content) throws InvisibleContainerException {
        Message m = cfpMessage.getReply();
        m.setPerformative(performative);
        m.setContent(content);
        sendMessage(m);
    }
}
