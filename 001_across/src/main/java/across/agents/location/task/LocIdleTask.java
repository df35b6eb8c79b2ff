/*
 * Dispatches the location agent's incoming messages by protocol and performative. A subscribe for
 * public info is answered with a Page. A CFP carrying a RequestList starts a LocProposeGoodsTask.
 * A REQUEST carrying a Batch loads goods (negative count) or unloads them (positive count) against
 * owner.books, and a FAILURE with a RequestList re-demands lost goods. The task also keeps
 * delivery-time buckets of pending timeouts: registerTimeout fills them, deregisterTimeout drops
 * one task, and handleTimeout fires the due ones through task.timeout.
 */
package across.agents.location.task;

import across.agents.location.LocationAgent;
import across.agents.location.accounts.StoreRec;
import across.data.Batch;
import across.data.Page;
import across.data.RequestList;

import lormero.container.task.Task;
import lormero.ontology.Message;

import cyvobex.protocol.request.RequestParticipantTask;
import cyvobex.protocol.subscribe.SubscribeParticipantTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The idle task of the location agent.
 * It handles incoming requests and transport misfails.
 * <p/>
 **/
public class LocIdleTask extends Task {
    protected LocationAgent owner;
    /**
     * Maps a delivery time to the tasks waiting on it, each with its batch, in registration order.
     * It is created on the first stored registration, so null means nothing is pending.
     */
    private HashMap<Long, LinkedHashMap<LocSubscribeParticipantTask, Batch>> timeouts;
    public static final String LOC_TIMEOUT = "Location timeout";

    public LocIdleTask(LocationAgent owner) {
        super(owner);
        this.owner = owner;
    }

    protected void handleIncomingMessage(Message m) {
        // This is a plain if, not part of the chain below, so a SUBSCRIBE message still goes
        // through the performative checks.
        if ("SUBSCRIBE".equalsIgnoreCase(m.getProtocol())) handleSubscribeProtocol(m);
        if (m.getPerformative().equalsIgnoreCase("CFP")) {
            if (m.getContent() instanceof RequestList) {
                answerCNP(m);
            } else {
                handleGeneralCFP(m);
            }
        } else if (m.getPerformative().equalsIgnoreCase("REQUEST")) {
            if (m.getContent() instanceof Batch) {
                Batch b = (Batch) m.getContent();
                long batchCount = b.getCount();

                // The sign of the count picks the direction: a count of -5 loads 5 units and 7
                // unloads 7. A count of 0 matches neither branch, so only the GUI refresh at the
                // end runs.
                if (batchCount < 0) {
                    //load
                    owner.gisShell.submitTopic("BATCH_LOADED_ON_LOCATION", m.getContent());

                    System.out.println(owner.getName() + " LOAD ON LOCATION: " + b);
                    // The participant answers done as soon as the request is processed,
                    // independent of the bookkeeping that follows.
                    RequestParticipantTask task = new RequestParticipantTask(owner, m, false) {
                        protected void processRequest(Message m) {
                            informDone();
                            cancelTask();
                        }
                    };
                    task.start();
                    // This changes the batch object inside the message, which has already been
                    // published above with its negative count.
                    b.setCount(-batchCount); //goodsReceived expects positive batches

                    try {
                        owner.books.goodsReceived(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                        owner.getLogger().warning(e.toString());
                    }

                } else if (batchCount > 0) {
                    //unload from location
                    System.out.println(owner.getName() + " UNLOAD FROM LOCATION");
                    RequestParticipantTask task = new RequestParticipantTask(owner, m, false) {
                        protected void processRequest(Message m) {
                            // The unload is repeated with the true flag only when this first call
                            // returns a rate of at least 1.0. A lower rate goes back to the
                            // requester as the failure content.
                            double successRate = LocIdleTask.this.owner.books.goodsUnload(b, 1, false);
                            if (successRate >= 1.0) {
                                //batch is really updated
                                LocIdleTask.this.owner.books.goodsUnload(b, 1, true);
                                LocIdleTask.this.owner.gisShell.submitTopic("BATCH_UNLOADED_FROM_LOCATION", b);

                                System.out.println(LocIdleTask.this.owner.getName() + " RECEIVE REQUEST " +
                                        "- SENDING INFORM DONE" + b + "success rate" + successRate);

                                informDone();
                            } else {
                                System.out.println(LocIdleTask.this.owner.getName() + " RECEIVE REQUEST " +
                                        "- SENDING FAILURE " + b + "success rate" + successRate);
                                failure(new Double(successRate));
                            }
                            cancelTask();
                        }
                    };
                    task.start();
                }
            } else {
                handleGeneralRequest(m);
            }
        } else if (m.getPerformative().equalsIgnoreCase("FAILURE") &&
                m.getContent() instanceof RequestList) {
            handleAttackNotification(m);
        }
        // Runs after every message, including those that no branch matched.
        owner.gui.setAll(owner.books);
    }

    private void handleSubscribeProtocol(Message msg) {
        // Skips subscriptions sent by this agent itself; the addresses are compared by reference.
        if (msg.getSender() == owner.getAddress()) return;
        if ("PUBLIC_INFO_REQUEST".equals(msg.getContent())) {
            SubscribeParticipantTask task = new SubscribeParticipantTask(owner, msg, false) {
                protected void processSubscribe(Message m) {
                    Page pg = new Page();
                    pg.setName(owner.getAddress().getName());
                    pg.setAddress(owner.getAddress());
                    pg.setPublicParams(owner.page.getPublicParams());
                    informResult(pg);
                }
            };
            task.start();
        }
    }

    /**
     * Attack notification means that a transport was attacked and the load was lost.
     */
    protected void handleAttackNotification(Message m) {
        RequestList r = (RequestList) m.getContent();
        // The lost goods are demanded again and no longer expected.
        for (Batch batch : r.getBatch()) {  //for all attacked batches
            owner.books.command(batch.getComodityName(), batch.getCount());
        }
        owner.books.acquisitionFailed(r);
    }


    /**
     * This CFP does not have the content as batch or shopinglist.
     *
     * @param m CFP message.
     */
    private void handleGeneralCFP(Message m) {
        owner.logWarning(owner.getName() + " HANDLE GENERAL REQUEST");
    }

    /**
     * This Request does not have the content as batch...
     *
     * @param m REQUEST message.
     */
    protected void handleGeneralRequest(Message m) {
        owner.logWarning(owner.getName() + " HANDLE GENERAL REQUEST");
    }

    protected void answerCNP(Message m) {
        new LocProposeGoodsTask(owner, LocProposeGoodsTask.TIMEOUT, m);
    } //25 sec

    /**
     * Every bucket keyed by the current time or earlier is fired and then removed.
     */
    public void handleTimeout() {
        if (timeouts != null) {
            // Iterates over a copy of the keys because buckets are removed inside the loop, which
            // would break iteration over keySet directly.
            for (Long time : new ArrayList<Long>(timeouts.keySet())) {
                // A bucket is due when its time is at or before now, so key 100 fires at current
                // time 100.
                if (time > owner.getCurrentTime()) continue;
                // The bucket is taken out before its tasks are fired, so each entry fires once, in
                // registration order.
                for (Map.Entry<LocSubscribeParticipantTask, Batch> e : timeouts.remove(time).entrySet()) {
                    LocSubscribeParticipantTask task = e.getKey();
                    Batch batch = e.getValue();
                    task.timeout(batch);
                }
            }
        }
    }

    protected boolean registerTimeout(Batch batch, LocSubscribeParticipantTask task) {
        if (owner.getName().equals("Bandung")) System.out.println(owner.getName() + " Registering timeout: " + batch);

        Long time = new Long(batch.getDeliveryTime());
        // A delivery time that is already due fires the timeout at once and stores nothing. The
        // false return tells the caller that no registration exists.
        if (time <= owner.getCurrentTime()) {
            task.timeout(batch);
            return false;
        }

        if (timeouts == null) {
            timeouts = new HashMap<Long, LinkedHashMap<LocSubscribeParticipantTask, Batch>>();
            if (owner.getName().equals("Bandung"))
                System.out.println(owner.getName() + " Registering timeout - creating new timeouts ");

        }
        // The primitive key autoboxes to Long, so it finds the bucket stored under the same time
        // below.
        LinkedHashMap<LocSubscribeParticipantTask, Batch> list = timeouts.get(batch.getDeliveryTime());
        if (list == null) {
            list = new LinkedHashMap<LocSubscribeParticipantTask, Batch>();
            if (owner.getName().equals("Bandung"))
                System.out.println(owner.getName() + " Registering timeout - creating new list ");
        } else {
            Batch b = list.get(task);
            // Registering the same task twice in one bucket only logs a warning; the put below
            // replaces its earlier batch.
            if (b != null) {
                owner.getLogger().warning("Location: more timeout registration error");
            }
        }
        list.put(task, batch);
        // Needed for a new bucket; for an existing one it re-stores the same map.
        timeouts.put(time, list);
        return true;
    }

    protected void deregisterTimeout(Batch batch, LocSubscribeParticipantTask task) {
        if (timeouts != null) {
            // The lookup uses the batch's current delivery time, so it must equal the time at
            // registration. Emptied buckets stay in the map until handleTimeout removes them.
            LinkedHashMap<LocSubscribeParticipantTask, Batch> list = timeouts.get(batch.getDeliveryTime());
            if (list != null) list.remove(task);
        }
    }

}
