package across.agents.location.task;

import across.agents.location.LocationAgent;
import across.agents.location.accounts.NegativeStockException;
import across.agents.location.accounts.StockOfferDemand;
import across.data.Batch;
import across.data.ItemCoverage;
import across.data.Proposal;
import across.data.RequestList;
import across.data.TransportBatch;
import across.data.TransportCfp;

import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

import cyvobex.protocol.request.RequestInitiatorTask;
import cyvobex.simulation.protocol.cnp.CNPInitiatorTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The seller's contract net over the transporters for goods it sold: it accepts the proposal that
 * covers the most (the cheaper one of equal cover), books the goods as waiting for pickup and tells
 * the buyer through the selling task; without a transport the reservation is released and the
 * buyer gets FAILURE with the goods it will not receive.
 */
public class CNPTransportManagerTask extends CNPInitiatorTask {
    private final LocationAgent owner;
    private final RequestList rl;
    private final Proposal goodsProposal;
    private final LocProposeGoodsTask parent;
    private Proposal transportProposal;

    public CNPTransportManagerTask(LocationAgent owner, Collection providers, TransportCfp tcfp, RequestList rl,
                                   Proposal goodsProposal, int msec, LocProposeGoodsTask parent) {
        super(owner, new ArrayList<Address>(providers), tcfp, msec, "TRANSPORT");
        this.owner = owner;
        this.rl = rl;
        this.goodsProposal = goodsProposal;
        this.parent = parent;
    }

    /**
     * The buyer is at this location: the sold goods go to it at once.
     */
    public static void requestLocalBatchLoading(LocationAgent owner, RequestList rl, Proposal prop, Address buyer) {
        try {
            owner.books.reservedGoodsAccepted(rl, prop);
        } catch (NegativeStockException e) {
            owner.logWarning("Sold goods are not reserved: " + e.getMessage());
        }
        for (Batch batch : rl.getBatch()) {
            Batch b = StockOfferDemand.getBatchCoverageFromProposal(batch, prop);
            if (b == null || b.getCount() <= 0) continue;
            owner.books.goodsUnload(b, 1, true);
            Batch load = StockOfferDemand.getBatchCoverageFromProposal(batch, prop);
            load.setCount(-load.getCount());
            new RequestInitiatorTask(owner, buyer, load) {
                protected void informDone() {
                }

                protected void informResult(Object result) {
                }
            };
        }
    }

    /**
     * A transport CFP from here to the buyer for the covered part of each requested batch, or null
     * when nothing is covered. Its id is the buyer's request id, a hyphen and this location's name.
     */
    public static TransportCfp prepareOutboundTransportCfp(Message cfpMsg, Proposal prop, long time,
                                                           String deliveryLocation, LocationAgent owner) {
        RequestList rl = (RequestList) cfpMsg.getContent();
        TransportCfp tcfp = new TransportCfp();
        tcfp.setRequestid(rl.getRequestid() + "-" + owner.getName());
        tcfp.setRequestTime(time);
        for (Batch batch : rl.getBatch()) {
            Batch b = StockOfferDemand.getBatchCoverageFromProposal(batch, prop);
            if (b == null || b.getCount() <= 0) continue;
            TransportBatch tb = new TransportBatch();
            tb.setBatchid(b.getBatchid());
            tb.setComodityName(b.getComodityName());
            tb.setCount(b.getCount());
            tb.setStart(owner.getContainer().getContainerName());
            tb.setStartAddress(owner.getAddress());
            tb.setStartTime(time);
            tb.setTarget(deliveryLocation);
            tb.setTargetAddress(rl.getDeliveryAddress());
            tb.setTargetTime(batch.getDeliveryTime());
            tcfp.getTransportBatch().add(tb);
        }
        return tcfp.getTransportBatch().isEmpty() ? null : tcfp;
    }

    protected List<Address> evaluateReplies() {
        Address best = null;
        double bestCover = 0;
        for (Map.Entry<Address, Message> e : receivedOffers.entrySet()) {
            Proposal p = (Proposal) e.getValue().getContent();
            double cover = 0;
            for (ItemCoverage ic : p.getItemCoverage()) cover += ic.getCoverage();
            if (cover > bestCover || cover == bestCover && best != null
                    && p.getTotalPrice() < transportProposal.getTotalPrice()) {
                best = e.getKey();
                bestCover = cover;
                transportProposal = p;
            }
        }
        if (best == null) {
            failed();
            return Collections.emptyList();
        }
        return Collections.singletonList(best);
    }

    protected boolean evaluateAcceptReply(Message m) {
        if (!"INFORM-DONE".equalsIgnoreCase(m.getPerformative())) {
            failed();
            return true;
        }
        try {
            owner.books.reservedGoodsAccepted(rl, goodsProposal, transportProposal);
            parent.taskDone(transportProposal);
        } catch (NegativeStockException e) {
            owner.logWarning("Sold goods are not reserved: " + e.getMessage());
        } catch (InvisibleContainerException e) {
            owner.logWarning("Cannot tell the buyer: " + e.getMessage());
        }
        return true;
    }

    protected void evaluateAcceptTimeout() {
        failed();
    }

    /**
     * Releases the reservation and sends the buyer the goods it will not get.
     */
    private void failed() {
        RequestList lost = new RequestList();
        lost.setRequestid(rl.getRequestid());
        lost.setDeliveryLocation(rl.getDeliveryLocation());
        lost.setDeliveryAddress(rl.getDeliveryAddress());
        for (Batch batch : rl.getBatch()) {
            Batch b = StockOfferDemand.getBatchCoverageFromProposal(batch, goodsProposal);
            if (b != null && b.getCount() > 0) lost.getBatch().add(b);
        }
        try {
            owner.books.reservedGoodsRefused(rl, goodsProposal);
            parent.taskFailure(lost);
        } catch (NegativeStockException e) {
            owner.logWarning("Sold goods are not reserved: " + e.getMessage());
        } catch (InvisibleContainerException e) {
            owner.logWarning("Cannot tell the buyer: " + e.getMessage());
        }
    }
}
