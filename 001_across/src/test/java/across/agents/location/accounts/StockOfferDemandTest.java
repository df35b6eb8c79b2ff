/*
 * Checks a location's stock ledger without any agents. Proposed goods move from available stock to
 * reserved, accepted goods move to waiting for pickup, and unloading removes them. A second test
 * checks that a detailed batch record refuses any decrease it cannot cover. Each test builds its
 * own ledger and batches.
 */
package across.agents.location.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import across.data.Batch;
import across.data.ItemCoverage;
import across.data.Proposal;
import across.data.RequestList;

import org.junit.Test;

public class StockOfferDemandTest {

    /**
     * All test batches are wheat; only the id and the count vary.
     */
    private static Batch batch(long id, long count) {
        Batch b = new Batch();
        b.setBatchid(id);
        b.setComodityName("wheat");
        b.setCount(count);
        return b;
    }

    /** Goods offered for half a request are reserved, sold on acceptance and then unloaded. */
    @Test
    public void offerReserveAcceptUnload() throws Exception {
        // 100 wheat are created. Batch 1 asks for 40 at coverage 0.5, so 20 are reserved and 100 -
        // 20 = 80 stay available.
        StockOfferDemand sod = new StockOfferDemand();
        sod.goodsCreated("wheat", 100);
        RequestList rl = new RequestList();
        rl.getBatch().add(batch(1, 40));
        Proposal prop = new Proposal();
        ItemCoverage ic = new ItemCoverage();
        ic.setItemid(1);
        ic.setCoverage(0.5);
        prop.getItemCoverage().add(ic);
        sod.registerProposedGoods(rl, prop);
        assertEquals(80, sod.getAvailableStock("wheat"));
        assertEquals(20, sod.getGoodsReservedComodity("wheat").getCount());
        // Acceptance moves all 20 reserved units to waiting for pickup.
        sod.reservedGoodsAccepted(rl, prop);
        assertEquals(0, sod.getGoodsReservedComodity("wheat").getCount());
        assertEquals(20, sod.getGoodsWaitingForPickUpComodity("wheat").getCount());
        // Unloading the 20 units of batch 1 is expected to return 1.0 and to empty the pickup
        // record.
        assertEquals(1.0, sod.goodsUnload(batch(1, 20), 1.0, true), 1e-9);
        assertEquals(0, sod.getGoodsWaitingForPickUpComodity("wheat").getCount());
    }

    /** More than the available stock cannot be offered. */
    @Test(expected = NegativeStockException.class)
    public void offerBeyondStockRefused() throws Exception {
        StockOfferDemand sod = new StockOfferDemand();
        sod.goodsCreated("wheat", 10);
        // 11 is more than the 10 created, so registering the batch throws NegativeStockException.
        sod.registerProposedBatch(batch(1, 11));
    }

    /** A batch record gives no more than the batch holds, and nothing of an unknown batch. */
    @Test
    public void batchRecordRefusesShortfallAndUnknownBatch() {
        // The record holds batch 1 with 20 and batch 2 with 30, 50 in all.
        DetailedStoreRec r = new DetailedStoreRec(batch(1, 20));
        r.increase(batch(2, 30));
        // Batch 1 asking for 21 is more than its 20, and batch 3 is unknown. Each must throw and
        // leave the total at 50.
        for (Batch b : new Batch[]{batch(1, 21), batch(3, 5)}) {
            try {
                r.decreaseNonNegative(b);
                fail("no NegativeStockException for batch " + b.getBatchid());
            } catch (NegativeStockException e) {
                assertEquals(50, r.getCount());
            }
        }
    }
}
