/*
 * Keeps a per-commodity total, inherited from StoreRec, together with a map from batch id to
 * Batch, so stock can be added and removed batch by batch. Every batch operation updates both the
 * map and the inherited total, while the plain count overloads of increase and decreaseNonNegative
 * throw instead.
 */
package across.agents.location.accounts;

import across.data.Batch;

import java.util.HashMap;

public class DetailedStoreRec extends StoreRec{
    /**
     * Keyed by batch id; the first Batch object seen for an id is stored itself, so later
     * increases and decreases change that object's count.
     */
    HashMap<Long, Batch> batches;

    public DetailedStoreRec(Batch b){
        // The total starts at zero so that increase(b) below both stores the batch and adds its
        // count once.
        super(b.getComodityName(), 0);
        this.batches = new HashMap();
        increase(b);
    }

    public void increase(long bcount) {
        throw new UnsupportedOperationException("Use batch operation only");
    }
    public void increase(Batch b) {
        Batch inserted=batches.get(new Long(b.getBatchid()));
        if (inserted==null)
            batches.put(new Long(b.getBatchid()),b);
        else 
            inserted.setCount(inserted.getCount()+b.getCount());
        super.increase(b);
    }
    public boolean decrease(Batch b) {
        Batch victim=batches.get(new Long(b.getBatchid()));
        if (victim!=null)
        {
            // When more is asked than the batch holds, only what it holds comes off the total,
            // e.g. batch 5 asked 8 takes 5.
            if (victim.getCount() < b.getCount()){
                super.decrease(victim);
            } else {
                super.decrease(b);
            }
            // Clamped at zero; an emptied batch leaves the map, so a later lookup treats its id as
            // unknown.
            victim.setCount(java.lang.Math.max(victim.getCount() - b.getCount(), 0));
            if (victim.getCount()==0)
                batches.remove(new Long(b.getBatchid()));
            return true;
        }
        else
            return false;
    }
    public double decrease(Batch b, double requestedFill, boolean reallyUnload) {
	if (b.getCount()==0)
	    return 1.0; //done by definition
        Batch victim=batches.get(new Long(b.getBatchid()));
	double successRatio;
        if (victim!=null) {
	    // Fraction of the asked count present in this batch, above 1 when more is held. E.g. 8
	    // held and 10 asked gives 0.8, and with requestedFill 0.75 and reallyUnload set, all 8 are
	    // removed.
	    successRatio = ((double)victim.getCount()/b.getCount());
            if (successRatio>=requestedFill) {
		if (reallyUnload)
		    decrease(b);
	    } 
	} else
	    successRatio = 0.0;
	return successRatio;
    }
    public void decreaseNonNegative(Batch b) throws NegativeStockException
    { decreaseNonNegative(b, "Received more goods than ordered.");}
    /**
     * On failure (an unknown batch id or less than asked in the batch) nothing is changed.
     */
    public void decreaseNonNegative(Batch b, String error) throws NegativeStockException {
        Batch victim=batches.get(new Long(b.getBatchid()));
        if (victim==null || victim.getCount() < b.getCount())
            throw new NegativeStockException(error);
        decrease(b);
    }
    
    public void decreaseNonNegative(long count) throws NegativeStockException
    { throw new UnsupportedOperationException("Use batch operation only");}
    /**
     * Changes only the total; the batch map stays as it is.
     */
    public void decrease(long decr) 
    { super.decrease(decr); }

    public Batch get(Long batchid){
        return batches.get(batchid);
    }
}
