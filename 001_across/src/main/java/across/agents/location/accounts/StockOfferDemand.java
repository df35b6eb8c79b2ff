/*
 * Bookkeeping of one location's goods across several stores keyed by commodity name: demand to
 * buy, private stock, stock for sale, reserved stock, goods waiting for pick-up and expected
 * deliveries, plus running totals of demand, receipts, production and sales. Purchases flow from
 * command into goodsDemand, out as RequestLists, into expectedGoods on acquisition and into
 * privateStock on receipt. Sales move goods from availableStock to reservedStock, then to
 * waitingForPickUp on acceptance or back on refusal, and goodsUnload takes them away. Most public
 * methods synchronize on this object, and each receipt also notifies listeners registered for that
 * batch id.
 */
package across.agents.location.accounts;

import across.agents.location.LocationAgent;
import across.agents.location.task.LocSubscribeParticipantTask;
import across.agents.location.util.LocationUtils;
import across.data.Batch;
import across.data.ItemCoverage;
import across.data.Proposal;
import across.data.RequestList;

import lormero.container.transport.Address;

import cyvobex.protocol.subscribe.SubscribeParticipantTask;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class StockOfferDemand {
    protected SimpleStore goodsDemand = new SimpleStore(); //what we need to buy.
    protected SimpleStore privateStock = new SimpleStore(); //what is `in the cache' - ready to be shipped
    protected SimpleStore availableStock = new SimpleStore(); //ready to be sold
    /**
     * Reserved, waiting and expected stores track individual batch ids, so removals from them can
     * fail for an unknown id.
     */
    protected DetailedStore reservedStock = new DetailedStore(); //what was sold, but still remains in the warehouse
    protected DetailedStore waitingForPickUp = new DetailedStore(); //ready for unload
    protected DetailedStore expectedGoods = new DetailedStore(); //expected and reserved goods
    protected SimpleStore agregateDemand = new SimpleStore(); //total demand
    protected SimpleStore agregateReceived = new SimpleStore(); //goods received total
    protected SimpleStore agregateProduced = new SimpleStore(); //goods produced total
    protected SimpleStore agregateSold = new SimpleStore(); //goods sold total
    /**
     * The start value is the construction time; each call of getIncreasedID returns the current
     * value and then adds one.
     */
    private long _id = System.currentTimeMillis(); //used to generate increasing id's

    /**
     * Created lazily on the first registration; maps a batch id to its listeners in registration
     * order, one task per address.
     */
    private HashMap<Long,LinkedHashMap<Address,LocSubscribeParticipantTask>>
        registeredBatches = null; //used to list addresses to whom goods arrival needs to by reported

    //lot size for goods purchases
    private int minLotSize;

    public StockOfferDemand() {}
    
    public void setMinLotSize(int minLotSize) {
        this.minLotSize=minLotSize;
    }

    /**
     * Puts every commodity whose computed demand reaches minLotSize into one RequestList; that
     * list is returned even when it holds no batches, and the demand itself is not reduced here.
     */
    public synchronized List<RequestList> prepareSingleListGoodsDemand(LocationAgent agent, boolean dontMultiply) {
        LinkedList<RequestList> requestLists = new LinkedList<RequestList>();
        RequestList mainRequest = new RequestList();
        mainRequest.setDeliveryLocation(agent.getContainer().getContainerName());
        mainRequest.setDeliveryAddress(agent.getAddress());
        // Increasing id offset by the address hash.
        mainRequest.setRequestid(Long.toString((getIncreasedID() + agent.getAddress().hashCode())));
        mainRequest.setRequestTime(agent.getCurrentTime());
        for (StoreRec lr : goodsDemand.values()) {
            long count = calcCommodityDemand(lr, dontMultiply);
            if (count >=minLotSize) {
                mainRequest.getBatch().add(LocationUtils.prepareGoodsCFPContent(
                        agent, lr.getCommodity(), count));

            }

        }
        requestLists.add(mainRequest);
        return requestLists;
    }

    /**
     * Builds one RequestList per commodity that reaches minLotSize, so the result may be empty.
     */
    public synchronized List prepareSingleBatchGoodsDemand (LocationAgent agent, boolean dontMultiply) {
        LinkedList requestLists = new LinkedList();

        //Goods&Services
        Iterator i = goodsDemand.values().iterator();
        while (i.hasNext()) {
            StoreRec lr = (StoreRec) i.next(); //td record goods demand

            long count = calcCommodityDemand(lr, dontMultiply); 

            if (count>=minLotSize) {
                RequestList req = new RequestList();
                req.setDeliveryLocation(agent.getContainer().getContainerName());
                req.setDeliveryAddress(agent.getAddress());
                // The record's hash is added to the increasing id.
                req.setRequestid(Long.toString((getIncreasedID() + agent.getAddress().hashCode()) + lr.hashCode()));
                req.setRequestTime(agent.getCurrentTime());
                req.getBatch().add(LocationUtils.prepareGoodsCFPContent(agent, lr.getCommodity(), count));
                requestLists.add(req);
            }
        }
        return requestLists;
    }

    /**
     * Returns the count to request. With dontMultiply set it is the raw demand. Otherwise, with
     * minLotSize 100, demand 50 becomes 500 and demand 500 becomes 1500, while 10000 or more is
     * kept as is. Half the private and available stock is then subtracted, e.g. 500 minus 200/2
     * gives 400. The result can be negative, and then it fails the lot-size check.
     */
    private long calcCommodityDemand (StoreRec demandRec, boolean dontMultiply) {
        long count = demandRec.getCount();
        if (!dontMultiply) {
            if (count < minLotSize) count=count*10; //delay
            else if (count<10000) count=count*3; //hope for discount

            count = count- getPrivateAndAvailableStock(demandRec.getCommodity())/2; //reduce what we have
        }
        return count;
    }

    /**
     * Records the part of each requested batch covered by the proposal as expected, keyed by batch
     * id; batches the proposal does not cover are skipped.
     */
    public synchronized void goodsAcquired(RequestList rl, Proposal prop) {
        for (Batch batch: rl.getBatch()) {
            Batch b = getBatchCoverageFromProposal(batch, prop);
            if (b != null) {
                expectedGoods.increase(b);
            }
        }
    }

    public synchronized void goodsAcquired(RequestList rl, Proposal prop1, Proposal prop2) {
        for (Batch batch: rl.getBatch()) {
            // The combined coverage is the product of both proposals' coverages for each item.
            Proposal cprop = integrateTwoProposals(prop1, prop2);

            Batch b = getBatchCoverageFromProposal(batch, cprop);
            if (b != null) {
                expectedGoods.increase(b);
            }
        }
    }

    /**
     * Removes each requested batch from expected goods; a batch id that is not expected is
     * ignored.
     */
    public synchronized void acquisitionFailed(RequestList rl) {
        for (Batch batch: rl.getBatch()) {
            expectedGoods.decrease(batch);
        }
    }

    /**
     * Moves the covered part of each batch from available to reserved stock. It throws when
     * available stock is short, and batches handled earlier in the loop stay moved.
     */
    public synchronized void registerProposedGoods(RequestList rl, Proposal prop)
        throws NegativeStockException {

        for (Batch batch: rl.getBatch()) {
            Batch b = getBatchCoverageFromProposal(batch, prop);
            if (b != null) {
                availableStock.decreaseNonNegative(b);
                reservedStock.increase(b);
            }
        }
    }

    public synchronized void registerProposedBatch(Batch b)
        throws NegativeStockException {
        availableStock.decreaseNonNegative(b);
        reservedStock.increase(b);
    }


    /**
     * Moves the covered goods from reserved stock to waiting for pick-up and counts them as sold.
     */
    public synchronized void reservedGoodsAccepted(RequestList rl, Proposal prop) throws NegativeStockException {
        for (Batch batch: rl.getBatch()) {
            Batch b = getBatchCoverageFromProposal(batch, prop);
            if (b != null) {
                reservedStock.decreaseNonNegative(b);
                waitingForPickUp.increase(b);
                agregateSold.increase(b);

            }
        }
    }

    public synchronized void reservedGoodsAccepted(RequestList rl, Proposal prop1, Proposal prop2) throws NegativeStockException {
        for (Batch batch: rl.getBatch()) {
            Proposal cprop = integrateTwoProposals(prop1, prop2);

            // unreserve is the full reservation made from prop1. Since the combined proposal only
            // holds items present in prop1, unreserve is non-null whenever b is.
            Batch unreserve = getBatchCoverageFromProposal(batch, prop1);
            Batch b = getBatchCoverageFromProposal(batch, cprop);

            if (b != null) {
                reservedStock.decreaseNonNegative(unreserve);
                waitingForPickUp.increase(b);
                agregateSold.increase(b);

                // Returns the part reserved but not finally sold: for batch 100, prop1 coverage
                // 0.8 reserves 80, and prop2 coverage 0.5 gives 0.4 combined, so 40 are sold and
                // 40 go back to available.
                availableStock.increase(b.getComodityName(), unreserve.getCount() - b.getCount());
            }
        }
    }

    public synchronized void increaseWaitingForPickUp(Batch b) {
        waitingForPickUp.increase(b);
    }

    /**
     * Inverse of registerProposedGoods: the covered part goes back from reserved to available
     * stock.
     */
    public synchronized void reservedGoodsRefused(RequestList rl, Proposal prop) throws NegativeStockException {
        for (Batch batch: rl.getBatch()) {
            Batch b = getBatchCoverageFromProposal(batch, prop);
            if (b != null) {   
                reservedStock.decreaseNonNegative(b);
                availableStock.increase(b);
            }
        }
    }

    public synchronized void goodsReceived(Batch b){
        // True only when the commodity is expected and its batch id is known; the expected count
        // drops by at most what that batch holds.
        if (expectedGoods.decrease(b))
        {
            privateStock.increase(b);
            agregateReceived.increase(b);
        } else
        {
            // Goods without a matching expected batch are kept as batches waiting for pick-up,
            // instead of entering private stock or the received total.
            waitingForPickUp.increase(b); //handle receiving goods not ordered by us
        }
        // Listeners are told in both cases, each time with a fresh id.
        callRegistered(b,getIncreasedID());
    }

    public synchronized void goodsUnload (Batch b){
        waitingForPickUp.decrease(b);
    }

    /**
     * Returns the fraction of b found waiting, or 0.0 when it is absent; the goods are removed
     * only when the fraction reaches wantedFill and reallyUnload is true.
     */
    public synchronized double goodsUnload(Batch b, double wantedFill, boolean reallyUnload){
        return waitingForPickUp.decrease(b,wantedFill,reallyUnload);
    }

    /**
     * Production adds straight to stock for sale and to the produced total.
     */
    public synchronized void goodsCreated(String comname, long count) {
        availableStock.increase(comname,count);
        agregateProduced.increase(comname, count);
    }

    /**
     * All or nothing: nothing is taken unless private plus available stock covers count.
     */
    public synchronized boolean goodsConsumed(String comname, long count) {
        if (count<=getPrivateAndAvailableStock(comname)) {
            goodsRequired(comname, count);
            return true;
        } else {
            return false;
        }
    }

    public synchronized void command(String commodity, long count) {
        goodsDemand.increase(commodity, count); //new command
        agregateDemand.increase(commodity, count); //total new command
    }

    public void cancelDemand(String comname, long countToCancel){
	// Clamps the cancellation to between 0 and the current demand, e.g. cancelling 50 of 30
	// removes 30; a negative request removes nothing.
	long count=Math.max(Math.min(countToCancel,goodsDemand.getCount(comname)),0); //just in case
	try {
	    // A commodity with no demand record throws here, and the exception is swallowed, so
	    // cancelling it does nothing.
	    goodsDemand.decreaseNonNegative(comname,count);
	} catch (NegativeStockException e)
	    {} //commodity not in demand
    }

    public synchronized boolean goodsRequiredComplete(String comname, long count) {
        if (count<=getPrivateAndAvailableStock(comname)) {
            goodsRequired(comname, count);
            return true;
        } else
            return false;
    }

    /**
     * Takes as much as possible, private stock first, and returns how much was taken, which can be
     * less than count. E.g. count 10 with 4 private and 3 available takes 4 and 3 and returns 7.
     */
    public synchronized long goodsRequired(String comname, long count) {
        //take from Private first, and availble second
        long priv =  privateStock.getCount(comname);
        long av = availableStock.getCount(comname);
        long privtake = Math.min(count, priv);
        long avtake = Math.min(count - privtake, av);


        if (0< privtake) privateStock.decrease(comname, privtake);
        if (0< avtake) availableStock.decrease(comname, avtake);

        return avtake + privtake;
    }

    public synchronized long getAvailableStock(String comodityname){
        StoreRec sr = availableStock.get(comodityname);
        if (sr != null) {
            return sr.getCount();
        } else {
            return 0;
        }
    }

    public synchronized long getPrivateAndAvailableStock(String comodityname) {
        long ar = availableStock.getCount(comodityname);
        long pr = privateStock.getCount(comodityname);
        return ar + pr;
    }

    public synchronized long getDemand(String commodityname){
        return goodsDemand.getCount(commodityname);
    }


    /**
     * These getters return the store's values() view, so later changes to the store show through
     * it.
     */
    public synchronized Collection getGoodsAvailable() {
        return availableStock.values();
    }

    public synchronized Collection getGoodsPrivate() {
        return privateStock.values();
    }

    public synchronized Collection getGoodsDemand() {
        return goodsDemand.values();
    }

    public synchronized Collection getGoodsReserved() {
        return reservedStock.values();
    }

    public synchronized Collection getGoodsWaitingForPickUp() {
        return waitingForPickUp.values();
    }

    public synchronized Collection getGoodsExpected() {
        return expectedGoods.values();
    }

    public synchronized Collection getAgregateDemand() {
        return agregateDemand.values();
    }

    public synchronized Collection getAgregateReceived() {
        return agregateReceived.values();
    }

    public synchronized Collection getAgregateProduced() {
        return agregateProduced.values();
    }

    public synchronized Collection getAgregateSold() {
        return agregateSold.values();
    }


    public synchronized StoreRec getGoodsAvailableComodity(String comodity) {
        return availableStock.get(comodity);
    }

    public synchronized StoreRec getGoodsPrivateComodity(String comodity) {
        return privateStock.get(comodity);
    }

    public synchronized StoreRec getGoodsDemandComodity(String comodity) {
        return goodsDemand.get(comodity);
    }

    /**
     * The cast holds because detailed stores only create DetailedStoreRec records.
     */
    public synchronized DetailedStoreRec getGoodsReservedComodity(String comodity) {
        return (DetailedStoreRec) reservedStock.get(comodity);
    }

    public synchronized DetailedStoreRec getGoodsWaitingForPickUpComodity(String comodity) {
        return (DetailedStoreRec) waitingForPickUp.get(comodity);
    }

    public synchronized DetailedStoreRec getGoodsExpectedComodity(String comodity) {
        return (DetailedStoreRec) expectedGoods.get(comodity);
    }

    public synchronized StoreRec getAgregateDemandComodity(String comodity) {
        return agregateDemand.get(comodity);
    }

    public synchronized StoreRec getAgregateReceivedComodity(String comodity) {
        return agregateReceived.get(comodity);
    }

    public synchronized StoreRec getAgregateProducedComodity(String comodity) {
        return agregateProduced.get(comodity);
    }

    public synchronized StoreRec getAgregateSoldComodity(String comodity) {
        return agregateSold.get(comodity);
    }

    /**
     * Lists only available, reserved and waiting stock, one commodity-tab-count line each; a null
     * caption prints as "null".
     */
    public String toString(String caption){
        StringBuffer sb = new StringBuffer(String.valueOf(caption));
        sb.append("\n");

        sb.append("Available\n");
        for (Iterator it = availableStock.values().iterator(); it.hasNext();){
            StoreRec storeRec = (StoreRec) it.next();
            sb.append(storeRec);
            sb.append("\n");
        }

        sb.append("Reserved\n");
        for (Iterator it = reservedStock.values().iterator(); it.hasNext();){
            StoreRec storeRec = (StoreRec) it.next();
            sb.append(storeRec);
            sb.append("\n");
        }

        sb.append("Waiting for pickup\n");
        for (Iterator it = waitingForPickUp.values().iterator(); it.hasNext();){
            StoreRec storeRec = (StoreRec) it.next();
            sb.append(storeRec);
            sb.append("\n");
        }

        return sb.toString();        
    }

    /**
     * Finds a batch within proposal
     * @param requestBatch - batch to use
     * @param prop - proposal with coverage
     * @return batch covered by quantity within proposal or null if nonexistent
     */
    public static Batch getBatchCoverageFromProposal(Batch requestBatch, Proposal prop) {
        //find batch
        for (ItemCoverage ic :prop.getItemCoverage()) {
            if (ic.getItemid() == requestBatch.getBatchid()) {
                Batch b = new Batch();
                b.setComodityName(requestBatch.getComodityName());
                b.setBatchid(requestBatch.getBatchid());
                // Rounds down, e.g. coverage 0.25 on 10 units gives 2; the returned batch is a new
                // object, not the request.
                b.setCount((long) Math.floor(ic.getCoverage()*requestBatch.getCount()));
                return b;
            }
        }
        return null;
    }

    /**
     * Represent coverage of two proposals
     * @param prop1
     * @param prop2
     * @return result
     * Note: does not produce total price of the two proposals
     */
    public static Proposal integrateTwoProposals(Proposal prop1, Proposal prop2) {
        // Only item ids present in both proposals appear, using the first match found in prop2;
        // the total price is zero and the request id comes from prop1.
        Proposal res = new Proposal();
        res.setRequestid(prop1.getRequestid());
        res.setTotalPrice(0L);

        for (ItemCoverage ic : prop1.getItemCoverage()) {
            for (ItemCoverage ic2: prop2.getItemCoverage()) {
                if (ic2.getItemid() == ic.getItemid()) {
                    ItemCoverage nic = new ItemCoverage();
                    nic.setItemid(ic.getItemid());
                    // E.g. coverages 0.8 and 0.5 give 0.4.
                    nic.setCoverage(ic.getCoverage() * ic2.getCoverage());
                    res.getItemCoverage().add(nic);
                    break;

                }
            }
        }
        return res;
    }

    /**
     * Returns false when this listener already has a task for the batch id; otherwise adds it,
     * keeping registration order for notifications.
     */
    public synchronized boolean registerBatch(Batch b, Address listener, LocSubscribeParticipantTask task) {
	if (registeredBatches==null)
	    registeredBatches = new HashMap<Long,LinkedHashMap<Address,LocSubscribeParticipantTask>>();
	if ((registeredBatches.get(b.getBatchid())!= null)&&(registeredBatches.get(b.getBatchid()) instanceof java.util.LinkedHashMap))
	    {
		LinkedHashMap<Address,LocSubscribeParticipantTask> batchList = 
		    registeredBatches.get(b.getBatchid());
		if (batchList.get(listener)!=null)
		    return false; //requester already registered this batch
		batchList.put(listener,task);
		return true;
	    } else {
		LinkedHashMap<Address, LocSubscribeParticipantTask> tasks = 
		    new LinkedHashMap<Address,LocSubscribeParticipantTask>();
		tasks.put(listener, task);
		registeredBatches.put(b.getBatchid(), tasks);
		return true; 
	    }
    }

    /**
     * Removes the listener's entry for this batch id, matched by address only; the per-batch map
     * stays in place even when emptied.
     */
    public synchronized void deregisterBatch(Batch b, 
                                             Address listener, 
                                             SubscribeParticipantTask task) {
	// The message is printed only when nothing was ever registered.
	if (registeredBatches!=null) {
	    if ((registeredBatches.get(b.getBatchid()) != null)
		&&(registeredBatches.get(b.getBatchid()) instanceof LinkedHashMap))
		{
		    LinkedHashMap<Address,LocSubscribeParticipantTask> ll = 
			registeredBatches.get(b.getBatchid());
		    ll.remove(listener);
		    registeredBatches.put(b.getBatchid(),ll);
		}
	} else
	    System.out.println ("no registration to cancel error");

    }

    /**
     * Calls goodsDelivered on every non-null task registered for the batch id, in registration
     * order; the registrations remain after the call.
     */
    private void callRegistered(Batch b, Long id) {
	if (registeredBatches!=null)
	{
	    LinkedHashMap<Address,LocSubscribeParticipantTask> ll = 
            registeredBatches.get(b.getBatchid());
	    if (ll!=null) {
		for (LocSubscribeParticipantTask task: ll.values()) {
		    if (task!=null) { task.goodsDelivered(b,id);  } 
		} //for
	    } //if ll
	} //if registeredBatches
    }
    
    private long getIncreasedID() {
	// Post-increment, so the value returned is the one before the step.
	return _id++;
    }

    //this class and its derivatives represent one store (ex. unassigned, reserved, etc.)
    abstract static class OneStore extends HashMap<String,StoreRec> {
        /**
         * These factories let increase(Batch) create the right record type for a commodity seen
         * for the first time.
         */
        abstract StoreRec getNewStoreRec(String comname, long count);
        public abstract StoreRec getNewStoreRec(Batch b);

        public synchronized long getCount(String comname) { //returns count in this store
            StoreRec sr = get(comname);
            if (sr!=null)
                return sr.getCount();
            else
                return 0;
        }

        public synchronized StoreRec getRecord(String comname) {
            return get(comname);  //return whole record
        }

        /**
         * The first batch of a commodity becomes the record's starting content, and later batches
         * are added to that record.
         */
        synchronized void increase(Batch b) {
            StoreRec sr = get(b.getComodityName());
            if (sr!=null) //if rec exists, add
                sr.increase(b);
            else { //otherwise create new
                StoreRec nsr = getNewStoreRec(b);
                put(b.getComodityName(), nsr);
            }
        }

        /**
         * Throws when the commodity is missing or its record holds less; a DetailedStoreRec also
         * throws for an unknown batch id or a batch that holds less.
         */
        synchronized void decreaseNonNegative(Batch b) throws NegativeStockException {
            StoreRec sr = get(b.getComodityName());
            if (sr != null) {
                sr.decreaseNonNegative(b);
            } else {
                throw new NegativeStockException("Goods not found on stock. Commodity: " + b.getComodityName());
            }
        }

        synchronized void decreaseNonNegative(Batch b, String error) throws NegativeStockException {
            StoreRec sr = get(b.getComodityName());
            if (sr != null) {
                sr.decreaseNonNegative(b, error);
            } else {
                throw new NegativeStockException("Goods not found on stock.");
            }
        }

        /**
         * False when the commodity is missing; otherwise the record's own result, which for plain
         * records is always true.
         */
        synchronized boolean decrease(Batch b) { //returns success
            StoreRec sr = get(b.getComodityName());
            if (sr!=null) {
                return sr.decrease(b);
            }
            else
                return false;
        }

        // returns the fraction of the batch found in the store (0.0 if the commodity is missing);
        // the batch is removed only if that fraction reaches requestedFill and reallyUnload is set
        synchronized double decrease(Batch b, double requestedFill, boolean reallyUnload ) {
	    StoreRec sr = get(b.getComodityName());
            if (sr!=null) {
                return sr.decrease(b,requestedFill,reallyUnload);
            }
            else
                return 0.0;
        }

    }
    /**
     * Store of plain totals, which can also be changed by commodity name and count.
     */
    static class SimpleStore extends OneStore{
        public StoreRec getNewStoreRec(String comname, long count) {
            return new StoreRec(comname, count);
        }
        public StoreRec getNewStoreRec(Batch b) {
            return new StoreRec(b.getComodityName(), b.getCount());
        }

        /**
         * A negative count is added as is, so a new record can start negative.
         */
        synchronized void increase(String comname, long count) {
            StoreRec sr = get(comname);
            if (sr!=null)
                sr.increase(count);
            else {
                StoreRec nsr = getNewStoreRec(comname, count);
                put(comname, nsr);
            }
        }

        synchronized void decreaseNonNegative(String comname, long count) throws NegativeStockException {
            StoreRec sr = get(comname);
            if (sr != null) {
                sr.decreaseNonNegative(count);
            } else {
                throw new NegativeStockException("Goods not found on stock.");
            }
        }

        /**
         * A missing commodity is ignored; the subtraction is not clamped, so counts can go below
         * zero.
         */
        synchronized void decrease(String comname, long count) {
            StoreRec sr = getRecord(comname);
            if (sr != null)
                sr.decrease(count);
        }
    }
    /**
     * Store whose records track batch ids; records are made only from a Batch, because the
     * name-and-count factory throws.
     */
    static class DetailedStore extends OneStore{
        public StoreRec getNewStoreRec(String comname, long count) {
            throw new UnsupportedOperationException("Use different operation for this type of Store.");
        }
        public StoreRec getNewStoreRec(Batch b) {
            return new DetailedStoreRec(b);
        }
    }

}
