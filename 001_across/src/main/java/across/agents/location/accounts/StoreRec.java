/*
 * Holds a commodity name and a running count that the stores change; the Batch overloads use only
 * the batch's count.
 */
package across.agents.location.accounts;

import across.data.Batch;

public class StoreRec{
    private String commodity;
    private long count;

    /**
     * Leaves commodity null and count zero, for subclasses.
     */
    protected StoreRec(){ }

    public StoreRec(String commodity, long count) {
        this.commodity = commodity;
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    public String getCommodity() {
        return commodity;
    }

    public void increase(long bcount) {
        count += bcount;
    }
    public void increase(Batch b) {
        count += b.getCount();
    }
    public boolean decrease(Batch b) {  //in real implementation should validate amount of change
        // Takes away at most what is held and never a negative amount: count 5 with batch 8 gives
        // 0, and a batch of -3 takes nothing.
        count -= java.lang.Math.min(java.lang.Math.max(0, b.getCount()), count);
        return true;
    }
    public double decrease(Batch b, 
			   double requestedFill, 
			   boolean reallyUnload) { return 0; } //dummy call
    /**
     * Not clamped, so the count may go negative.
     */
    public void decrease(long decr) 
    { count -= decr; }
    /**
     * On failure the exception leaves the count unchanged.
     */
    public void decreaseNonNegative(Batch b) throws NegativeStockException {
        if (count >= b.getCount()) {
            count -= b.getCount();
        } else {
            throw new NegativeStockException("Received more goods than ordered.");
        }
    }
    public void decreaseNonNegative(Batch b, String error) throws NegativeStockException {
        if (count >= b.getCount()) {
            count -= b.getCount();
        } else {
            throw new NegativeStockException(error);
        }
    }

    public void decreaseNonNegative(long count) throws NegativeStockException {
        if (this.count >= count) {
            this.count -= count;
        } else {
            throw new NegativeStockException("Received more goods than ordered.");
        }
    }

    /**
     * Format is the commodity, a tab, then the count.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer (commodity);
        sb.append ("\t");
        sb.append (count);
        return sb.toString();
    }
}
