package across.agents.location.task;

import across.agents.location.LocationAgent;
import across.data.Batch;

import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

import cyvobex.protocol.subscribe.SubscribeParticipantTask;

/**
 * A subscription to the arrival of a batch (by its id) at this location: INFORM-RESULT with the
 * batch when it arrives, FAILURE when its delivery time passes first.
 */
public class LocSubscribeParticipantTask extends SubscribeParticipantTask {
    private final LocationAgent owner;
    private final LocIdleTask idleTask;

    public LocSubscribeParticipantTask(LocationAgent owner, LocIdleTask idleTask, Message subscribe) {
        super(owner, subscribe, false);
        this.owner = owner;
        this.idleTask = idleTask;
    }

    protected void processSubscribe(Message m) {
        Batch b = (Batch) m.getContent();
        if (owner.books.registerBatch(b, m.getSender(), this)) idleTask.registerTimeout(b, this);
        else {
            fail(b);
            cancelTask();
        }
    }

    /**
     * Called by the books while they walk their listeners, so the deregistration comes later.
     */
    public void goodsDelivered(final Batch b, Long id) {
        informResult(b);
        owner.addEvent(new Runnable() {
            public void run() {
                idleTask.deregisterTimeout(b, LocSubscribeParticipantTask.this);
                end(b);
            }
        });
    }

    public void timeout(Batch b) {
        fail(b);
        end(b);
    }

    private void fail(Batch b) {
        Message m = subscribeMessage.getReply();
        m.setPerformative("FAILURE");
        m.setContent(b);
        try {
            sendMessage(m);
        } catch (InvisibleContainerException e) {
            owner.logWarning("Cannot report a late batch: " + e.getMessage());
        }
    }

    private void end(Batch b) {
        owner.books.deregisterBatch(b, subscribeMessage.getSender(), this);
        cancelTask();
    }
}
