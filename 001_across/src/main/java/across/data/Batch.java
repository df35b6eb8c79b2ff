package across.data;

import java.io.Serializable;

/**
 * A lot of one commodity; in location requests a negative count loads goods onto the location
 * and a positive one unloads them from it.
 */
public class Batch implements Serializable {

    private long Batchid;
    private String ComodityName;
    private long Count;
    private long DeliveryTime;

    public long getBatchid() {
        return Batchid;
    }

    public void setBatchid(long value) {
        this.Batchid = value;
    }

    public String getComodityName() {
        return ComodityName;
    }

    public void setComodityName(String value) {
        this.ComodityName = value;
    }

    public long getCount() {
        return Count;
    }

    public void setCount(long value) {
        this.Count = value;
    }

    public long getDeliveryTime() {
        return DeliveryTime;
    }

    public void setDeliveryTime(long value) {
        this.DeliveryTime = value;
    }

    public String toString() {
        return "<<Batch batchid=" + Batchid + " comodityName=" + ComodityName + " count=" + Count
                + " deliveryTime=" + DeliveryTime + ">>";
    }
}
