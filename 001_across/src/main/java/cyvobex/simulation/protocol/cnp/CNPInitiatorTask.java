package cyvobex.simulation.protocol.cnp;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;

/**
 * Initiator of the contract net. Sends the CFP (reason = label) to the receivers when built and keeps the
 * PROPOSE messages in {@link #receivedOffers} until all answered or the timeout (wall time) passed. Then
 * {@link #evaluateReplies()} names the proposers to accept; the others are rejected, as are late proposals.
 * Each INFORM-DONE or FAILURE of an accepted one goes to {@link #evaluateAcceptReply(Message)} (true ends
 * the task); {@link #evaluateAcceptTimeout()} runs if not all came within the timeout.
 */
public abstract class CNPInitiatorTask extends Task {

    protected Map<Address, Message> receivedOffers = new LinkedHashMap<Address, Message>();
    private final int timeoutMs;
    private final Set<Address> waitingFor = new HashSet<Address>();
    private boolean evaluated;
    private int timer;

    public CNPInitiatorTask(ConversationUnit owner, List<Address> receivers, Object cfpContent, int timeout,
            String label) {
        super(owner);
        this.timeoutMs = timeout;
        for (Address receiver : receivers) {
            Message m = Message.newInstance(MessageConstants.CFP, owner.getAddress(), receiver);
            m.setProtocol(MessageConstants.PROTOCOL_CONTRACT_NET);
            m.setConversationID(getConversationID());
            m.setReason(label);
            m.setContent(cfpContent);
            try {
                sendMessage(m);
                waitingFor.add(receiver);
            } catch (InvisibleContainerException e) {
                owner.getLogger().warning("Cannot send CFP to " + receiver + ": " + e.getMessage());
            }
        }
        if (waitingFor.isEmpty()) {
            owner.addEvent(this::evaluate);
        } else {
            startTimer();
        }
    }

    /** @return the addresses of the proposals to accept */
    protected abstract List<Address> evaluateReplies();

    /** @return true when the task is finished with this INFORM-DONE or FAILURE */
    protected abstract boolean evaluateAcceptReply(Message m);

    protected abstract void evaluateAcceptTimeout();

    @Override
    protected void handleIncomingMessage(Message m) {
        String p = m.getPerformative();
        Address sender = m.getSender();
        if (MessageConstants.PROPOSE.equalsIgnoreCase(p) && evaluated) {
            answer(m, MessageConstants.REJECT_PROPOSAL);
        } else if (!evaluated && waitingFor.remove(sender)) {
            if (MessageConstants.PROPOSE.equalsIgnoreCase(p)) {
                receivedOffers.put(sender, m);
            }
            if (waitingFor.isEmpty()) {
                evaluate();
            }
        } else if (evaluated && waitingFor.remove(sender)) {
            if (evaluateAcceptReply(m) || waitingFor.isEmpty()) {
                cancelTask();
            }
        } else {
            getConversationUnit().getLogger().warning("Unexpected message in contract net: " + m);
        }
    }

    private void evaluate() {
        if (evaluated || isCancelled()) {
            return;
        }
        evaluated = true;
        waitingFor.clear();
        List<Address> accepted = evaluateReplies();
        for (Map.Entry<Address, Message> e : receivedOffers.entrySet()) {
            if (accepted.contains(e.getKey())) {
                if (answer(e.getValue(), MessageConstants.ACCEPT_PROPOSAL)) {
                    waitingFor.add(e.getKey());
                }
            } else {
                answer(e.getValue(), MessageConstants.REJECT_PROPOSAL);
            }
        }
        if (waitingFor.isEmpty()) {
            cancelTask();
        } else {
            startTimer();
        }
    }

    private void startTimer() {
        final int t = ++timer;
        getConversationUnit().scheduleEvent(() -> {
            if (t != timer || isCancelled()) {
                return;
            }
            if (!evaluated) {
                evaluate();
            } else {
                evaluateAcceptTimeout();
                cancelTask();
            }
        }, timeoutMs);
    }

    private boolean answer(Message proposal, String performative) {
        Message m = proposal.getReply();
        m.setPerformative(performative);
        try {
            sendMessage(m);
            return true;
        } catch (InvisibleContainerException e) {
            getConversationUnit().getLogger().warning("Cannot answer proposal: " + e.getMessage());
            return false;
        }
    }
}
