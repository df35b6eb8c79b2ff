/*
 * Serializable offer that holds a request id, the time it was made, a total price and one
 * ItemCoverage entry for each covered batch, keyed by that entry's Itemid. It has plain accessors,
 * and the coverage list is created lazily.
 */
package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An offer for a request: the fractions of its batches covered, by batch id, and the total price.
 */
public class Proposal implements Serializable {

    private String Requestid;
    private long ProposalTime;
    /**
     * A whole long for the offer as a whole; the coverage entries carry no prices of their own.
     */
    private long TotalPrice;
    private List<ItemCoverage> ItemCoverage;

    public String getRequestid() {
        return Requestid;
    }

    public void setRequestid(String value) {
        this.Requestid = value;
    }

    public long getProposalTime() {
        return ProposalTime;
    }

    public void setProposalTime(long value) {
        this.ProposalTime = value;
    }

    public long getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(long value) {
        this.TotalPrice = value;
    }

    /**
     * Lazily creates the list, so the result is never null; callers add entries to the returned
     * list, which is the field itself.
     */
    public List<ItemCoverage> getItemCoverage() {
        if (ItemCoverage == null) {
            ItemCoverage = new ArrayList<ItemCoverage>();
        }
        return this.ItemCoverage;
    }
}
