/*
 * One end-to-end test in a LogisticsWorld: a transporter asks its driver to carry 10 wheat from
 * the seller to the buyer, and the test then waits until the buyer's books show a wheat demand of
 * exactly 10.
 */
package across.agents.driver;

import static across.agents.LogisticsWorld.await;
import static across.agents.LogisticsWorld.on;

import across.agents.LogisticsWorld;
import across.agents.location.LocationAgent;
import across.agents.transporter.TransporterAgent;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.data.TransportRequest;

import lormero.ontology.Message;

import org.junit.Test;

/** A driver's transport that fails. */
public class DriverAgentTest {

    @Test(timeout = 60000)
    public void batchNotWaitingAtTheStartIsLostAndDemandedAgain() throws Exception {
        LogisticsWorld w = new LogisticsWorld();
        try {
            LocationAgent seller = w.location("Sel", "STOCK_wheat=100");
            LocationAgent buyer = w.location("Buy");
            // The truck starts at Buy, not at Sel where the batch is to be picked up.
            TransporterAgent t = w.transporter("Tr", "North", 50, false, "Buy");
            TransportBatch tb = new TransportBatch();
            tb.setBatchid(9);
            tb.setComodityName("wheat");
            tb.setCount(10);
            tb.setStart(w.node("Sel"));
            tb.setStartAddress(seller.getAddress());
            tb.setTarget(w.node("Buy"));
            tb.setTargetAddress(buyer.getAddress());
            TransportRequest tr = new TransportRequest();
            tr.setTransportCfp(new TransportCfp());
            tr.getTransportCfp().setRequestid("1-Sel");
            tr.getTransportCfp().getTransportBatch().add(tb);
            tr.setTeamLeader(t.getAddress());
            Message m = Message.newInstance("REQUEST", t.getAddress(), t.getDriver());
            m.setProtocol("REQUEST");
            m.setContent(tr);
            // The request is sent from the transporter's own thread, through on, addressed to its
            // driver.
            on(t, () -> {
                t.sendMessage(m);
                return null;
            });
            // Reads the buyer's books on the buyer's thread at each poll, until the wheat demand
            // exists with count 10 or 10 s pass.
            await(() -> on(buyer, () -> buyer.books.getGoodsDemandComodity("wheat") != null
                    && buyer.books.getGoodsDemandComodity("wheat").getCount() == 10));
        } finally {
            w.shutdown();
        }
    }
}
