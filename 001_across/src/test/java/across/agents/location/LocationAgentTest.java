/*
 * Runs location and transporter agents in a LogisticsWorld and checks the books of both seller and
 * buyer after a purchase. Each test creates its agents and waits with await until the agents have
 * found the community services they need. It then queues buyGoods or a time update as an event on
 * an agent and reads the resulting state through on(agent, ...). Every test shuts its world down
 * in finally, so a failed assertion still ends the world, and a 60-second timeout bounds the
 * waiting.
 */
package across.agents.location;

import static across.agents.LogisticsWorld.await;
import static across.agents.LogisticsWorld.on;
import static org.junit.Assert.assertEquals;

import across.agents.LogisticsWorld;
import across.agents.location.accounts.StoreRec;
import across.data.Batch;

import lormero.container.task.Task;
import lormero.ontology.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Purchases between locations, carried by a transporter's driver. */
public class LocationAgentTest {

    /**
     * A commodity with no store record counts as zero, so a missing record and an emptied one
     * compare the same.
     */
    private static long count(StoreRec r) {
        return r == null ? 0 : r.getCount();
    }

    @Test(timeout = 60000)
    public void purchaseIsSoldTransportedAndDelivered() throws Exception {
        LogisticsWorld w = new LogisticsWorld();
        try {
            // The configuration strings give the seller 100 wheat in stock and the buyer a demand
            // for 30.
            final LocationAgent seller = w.location("Sel", "STOCK_wheat=100");
            final LocationAgent buyer = w.location("Buy", "DEMAND_wheat=30");
            // One transporter in alliance North with bulk capacity 50, which is enough for the 30
            // ordered.
            w.transporter("Tr", "North", 50, false, "Buy");
            // The purchase starts only after the buyer sees a Location service and the seller sees
            // a Transporter service.
            await(() -> on(buyer, () -> buyer.community.getService("Location") != null));
            await(() -> on(seller, () -> seller.community.getService("Transporter") != null));
            buyer.addEvent(buyer::buyGoods);
            // Delivery is complete when the buyer privately holds 30 wheat. The seller then has
            // 100 - 30 = 70 available and nothing waiting for pickup, and the buyer has nothing
            // expected and no demand left.
            await(() -> on(buyer, () -> count(buyer.books.getGoodsPrivateComodity("wheat")) == 30));
            assertEquals(70L, (long) on(seller, () -> seller.books.getAvailableStock("wheat")));
            assertEquals(0L, (long) on(seller, () -> count(seller.books.getGoodsWaitingForPickUpComodity("wheat"))));
            assertEquals(0L, (long) on(buyer, () -> count(buyer.books.getGoodsExpectedComodity("wheat"))));
            assertEquals(0L, (long) on(buyer, () -> count(buyer.books.getGoodsDemandComodity("wheat"))));
        } finally {
            w.shutdown();
        }
    }

    @Test(timeout = 60000)
    public void withoutTransportTheSaleIsUndoneAndTheBuyerDemandsAgain() throws Exception {
        // No transporter is created here, so the sale has nothing to carry it.
        LogisticsWorld w = new LogisticsWorld();
        try {
            final LocationAgent seller = w.location("Sel", "STOCK_wheat=100");
            final LocationAgent buyer = w.location("Buy", "DEMAND_wheat=30");
            await(() -> on(buyer, () -> buyer.community.getService("Location") != null));
            buyer.addEvent(buyer::buyGoods);
            // The test waits until the buyer has stopped buying and its demand is back at 30. Then
            // nothing may be expected, the seller's stock must be back to 100, and nothing may be
            // reserved.
            await(() -> on(buyer, () -> !buyer.buying && count(buyer.books.getGoodsDemandComodity("wheat")) == 30));
            assertEquals(0L, (long) on(buyer, () -> count(buyer.books.getGoodsExpectedComodity("wheat"))));
            assertEquals(100L, (long) on(seller, () -> seller.books.getAvailableStock("wheat")));
            assertEquals(0L, (long) on(seller, () -> count(seller.books.getGoodsReservedComodity("wheat"))));
        } finally {
            w.shutdown();
        }
    }

    @Test(timeout = 60000)
    public void batchSubscriptionFailsWhenTimeJumpsPastItsDeliveryTime() throws Exception {
        LogisticsWorld w = new LogisticsWorld();
        try {
            // Both locations are created without any stock or demand strings.
            final LocationAgent watcher = w.location("Wat");
            final LocationAgent target = w.location("Tgt");
            // Reply performatives are queued here so the test thread can wait for them with a
            // timeout.
            final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
            // The message and its Task are built inside on(watcher, ...), because the Task is
            // created for the watcher agent. The message subscribes to batch 7 of wheat, due at
            // time 5.
            on(watcher, () -> {
                Batch b = new Batch();
                b.setBatchid(7);
                b.setComodityName("wheat");
                b.setDeliveryTime(5);
                Message m = Message.newInstance("SUBSCRIBE", watcher.getAddress(), target.getAddress());
                m.setProtocol("SUBSCRIBE");
                m.setContent(b);
                // An anonymous Task sends the SUBSCRIBE and puts each reply's performative into
                // the queue.
                new Task(watcher) {
                    protected void handleIncomingMessage(Message r) {
                        replies.add(r.getPerformative());
                    }
                }.sendMessage(m);
                return null;
            });
            // Moving the target's time to 10, past the delivery time of 5, should fail the
            // subscription. poll returns null if nothing arrives within 10 seconds, and null fails
            // the assertion.
            target.addEvent(() -> target.timeUpdated(10));
            assertEquals("FAILURE", replies.poll(10, TimeUnit.SECONDS));
        } finally {
            w.shutdown();
        }
    }
}
