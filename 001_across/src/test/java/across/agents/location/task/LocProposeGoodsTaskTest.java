/*
 * Calls the static proposal builder directly, with a ledger of 10 wheat and a request for two
 * batches of 8, to check how the shared stock is split between the items and priced.
 */
package across.agents.location.task;

import static org.junit.Assert.assertEquals;

import across.agents.location.accounts.StockOfferDemand;
import across.data.Batch;
import across.data.Proposal;
import across.data.RequestList;

import org.junit.Test;

/** The goods a seller offers for a buyer's request. */
public class LocProposeGoodsTaskTest {

    @Test
    public void twoBatchesOfOneCommodityShareTheStock() {
        StockOfferDemand books = new StockOfferDemand();
        books.goodsCreated("wheat", 10);
        RequestList rl = new RequestList();
        for (long id = 1; id <= 2; id++) {
            Batch b = new Batch();
            b.setBatchid(id);
            b.setComodityName("wheat");
            b.setCount(8);
            rl.getBatch().add(b);
        }
        // The first item takes 8 of the 10 units, coverage 1.0. The second gets the remaining 2 of
        // its 8, coverage 0.25. The expected total is written as the 100 passed to the builder
        // plus the 10 units offered times 10, the wheat price asserted in GoodsConstantsTest.
        Proposal p = LocProposeGoodsTask.prepareProposalFromRequestListAndStock(rl, 0, 100, books, "S", 0);
        assertEquals(1.0, p.getItemCoverage().get(0).getCoverage(), 1e-9);
        assertEquals(0.25, p.getItemCoverage().get(1).getCoverage(), 1e-9);
        assertEquals(100 + 10 * 10, p.getTotalPrice());
    }
}
