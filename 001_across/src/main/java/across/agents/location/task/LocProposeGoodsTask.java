package across.agents.location.task;

import across.agents.location.LocationAgent;
import across.agents.location.accounts.NegativeStockException;
import across.agents.location.accounts.StockOfferDemand;
import across.agents.transporter.TransporterAgent;
import across.data.Batch;
import across.data.ItemCoverage;
import across.data.Proposal;
import across.data.RequestList;
import across.data.TransportCfp;
import across.util.GoodsConstants;
import across.util.skn.ServiceKnowledge;

import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.util.Logger;

import cyvobex.simulation.protocol.cnp.CNPParticipantTask;
import cyvobex.simulation.protocol.cnp.CNPTaskOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * A CNP task that is sending the proposal to the buyer.
 * <p/>
 **/
public class LocProposeGoodsTask extends CNPParticipantTask {
    /**
     * This stays null until the first CFP is handled. A later CFP in the same conversation is then
     * answered with NOT-UNDERSTOOD.
     */
    protected RequestList rl = null;
    public static final int TIMEOUT = 25 * 1000;
    /**
     * The default is 0, so any stock above zero can be offered.
     */
    private int minLotSize;

    /**
     * @param owner The owner of this task.
     * @param msec  Timeout of the task (miliseconds).
     */
    public LocProposeGoodsTask(CNPTaskOwner owner, int msec, Message cfpMessage) {
        super(owner, msec, cfpMessage);
    }

    public void setMinLotSize(int minLotSize) {
        this.minLotSize = minLotSize;
    }

    //reads buyer's goods list from CFP and answers with a proposal or a refusal
    protected void prepareProposal() {
        try {
            // This bonus is added only to a non-empty proposal. For example, 3 units at price 10
            // give 30 + 100 = 130.
            long proposalprice = 100; //initialize a bonus price...
            if (rl == null) {  //the 1st request should must come (no double pressing)
                rl = (RequestList) cfpMessage.getContent();
                if (super.owner instanceof LocationAgent) {
                    long time = ((LocationAgent) super.owner).getCurrentTime();  //Location's getCurrenttime
                    Proposal prop = prepareProposalFromRequestListAndStock(rl, time, proposalprice,
                            ((LocationAgent) owner).books, getAddress().getContainerName(), minLotSize);
                    proposalprice = prop.getTotalPrice();

                    //we should go on if the proposal is not empty
                    if (proposalprice > 0) { //we have sth to propose at least with bonus price
                        // If holding the goods fails, this is only logged and the proposal is
                        // still sent.
                        try { //hold the goods for possible agreement...
                            ((LocationAgent) owner).books.registerProposedGoods(rl, prop);
                        } catch (NegativeStockException e) {
                            Logger.logSevere(getAddress().getName() + "Goods are not available for proposal");
                            e.printStackTrace();
                        }
                        prop.setTotalPrice(proposalprice);  //to proposal have setPrice()
                        sendProposal(prop);
                        return;  //don't refuse
                    }
                }
                //if the proposal is empty... don't go on
                sendRefuse();
                ((LocationAgent) owner).gisShell.submitTopic("LOCATION_REFUSE", cfpMessage);
            } else
                sendNotUnderstood(cfpMessage, "Second request as a reply in existing conversation.");
        } catch (ClassCastException e) {
            // Content that is not a RequestList ends here, and no reply is sent.
            Logger.logSevere("Bad CFP format;content type.: " + cfpMessage);
            e.printStackTrace();
        }
    }

    /**
     * We are creating a new proposal for given RequestList (contents of content of this message)
     * and the given stock
     */
    public static Proposal prepareProposalFromRequestListAndStock(RequestList rl, long time, long startPrice, StockOfferDemand books, String containerName, int minLotSize) {
        Proposal prop = new Proposal();
        prop.setRequestid(rl.getRequestid());
        prop.setProposalTime(time);
        //add all presented batches ...
        long sr;
        long requestcount;
        long avcount;
        Batch batch;
        ListIterator batchit = rl.getBatch().listIterator();
        long propPrice = 0;
        // What this proposal already offers per commodity.
        HashMap<String, Long> offered = new HashMap<String, Long>();
        while (batchit.hasNext()) {
            batch = (Batch) batchit.next();
            sr = books.getAvailableStock(batch.getComodityName()) - offered.getOrDefault(batch.getComodityName(), 0L);
            // Stock must be strictly greater than minLotSize. With minLotSize 10, a stock of 10 is
            // not offered.
            if (sr > minLotSize) {  //offer only some usefull sizes
                requestcount = batch.getCount();
                // The offer is capped by the stock. A request of 8 against a stock of 5 gives a
                // coverage of 5/8 = 0.625. A request count of 0 gives NaN.
                avcount = Math.min(requestcount, sr);
                offered.merge(batch.getComodityName(), avcount, Long::sum);
                propPrice += avcount * GoodsConstants.getCommodityPrice(batch.getComodityName());
                ItemCoverage ic = new ItemCoverage();
                ic.setItemid(batch.getBatchid());   //not a location id
                ic.setLocation(containerName);
                ic.setCoverage(((double) avcount) / requestcount);
                prop.getItemCoverage().add(ic);
            }
        }  //end of the while loop through batches in request list

        // avoid the empty proposals
        if (propPrice > 0) {
            prop.setTotalPrice(startPrice + propPrice);  //to proposal have setPrice()
        } else {
            prop.setTotalPrice(0); //0 means, no bonus for empty proposal
        }
        return prop;
    }


    protected void proposalAccepted(Message acceptMessage) {
        if (cfpMessage != null && submitedProposal != null) {
            RequestList req = (RequestList) cfpMessage.getContent();
            LocationAgent lowner = (LocationAgent) owner;
            //send INFORM - done to buyer
            Message m = acceptMessage.getReply();
            m.setPerformative("INFORM-DONE");
            // A failed INFORM-DONE is ignored, and delivery is arranged anyway.
            try {
                sendMessage(m);
            } catch (InvisibleContainerException e) {
            }
            // The delivery location is compared case-insensitively with this container. A match
            // means local loading with no transport.
            if (req.getDeliveryLocation().equalsIgnoreCase(lowner.getContainer().getContainerName())) {
                //it is a local delivery...
                CNPTransportManagerTask.requestLocalBatchLoading(lowner, req,
                        (Proposal) submitedProposal, cfpMessage.getSender());
                cancelTask();
            } else {
                prepareTransport(req, lowner);
            }
        } else {
            Logger.logSevere(" *** " + getAddress().getName() + " Acceptance occured in the task before the list was initialized ?." + rl +
                    " \n " + acceptMessage + "\n" + cfpMessage + "\nProposal: " + submitedProposal);
            cancelTask();
        }
        // A transport manager keeps the task until it reports done or failure.
    }

    /**
     * @param req   Request list of this proposal.
     * @param lowner The agent owning this protocol participant.
     */
    protected void prepareTransport(RequestList req, LocationAgent lowner) {
        //prepare a transport cfp to a specified location
        //but don't send it to Community right now!
        ((LocationAgent) owner).gisShell.submitTopicToServer("ACCEPTATTION_RECEIVED", cfpMessage);

        TransportCfp tcfp = CNPTransportManagerTask.prepareOutboundTransportCfp(cfpMessage, (Proposal) submitedProposal,
                ((LocationAgent) owner).getCurrentTime(), req.getDeliveryLocation(), lowner);
        // A null transport CFP means no transport is arranged and no manager task is created.
        if (tcfp != null) {
            //find local transporters and create the manager task...
            ServiceKnowledge providers = lowner.community.getServices().get(TransporterAgent.TYPE);
            Collection accessibleProviders;
            // Without transporter knowledge, the manager task still starts with an empty provider
            // list.
            if (providers != null) accessibleProviders = providers.getAccessibleProviders(null);
            else accessibleProviders = new ArrayList(0);
            new CNPTransportManagerTask(lowner, accessibleProviders, tcfp, req, (Proposal) submitedProposal,
                    17000, this);

            if (accessibleProviders.size() > 0)
                ((LocationAgent) owner).gisShell.submitTopicToServer("VISIO_ACTION", Byte.toString((byte) 12), getAddress().toString());
        } else cancelTask();
    }

    /**
     * A refusal releases the goods reserved in prepareProposal.
     */
    protected void proposalRefused(Message refuseMessage) {
        try {
            if (cfpMessage != null && submitedProposal != null)
                ((LocationAgent) owner).books.reservedGoodsRefused((RequestList) cfpMessage.getContent(), (Proposal) submitedProposal);
            else
                Logger.logSevere(" *** " + getAddress().getName() + " Refusal occured in the task before the list was initialized ?." + rl +
                        " \n " + refuseMessage + "\nProposal: " + submitedProposal);
        } catch (NegativeStockException e) {
            Logger.logSevere("Reserved goods not available for cancel when proposal was refused." + rl + " \n " + refuseMessage);
        }
    }

    /**
     * Done and failure are sent only while this task is not cancelled.
     */
    void taskDone(Object content) throws InvisibleContainerException {
        if (!isCancelled()) sendDone(content);
    }

    void taskFailure(Object content) throws InvisibleContainerException {
        if (!isCancelled()) sendFailure(content);
    }


}
