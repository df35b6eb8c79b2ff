/*
 * Serializable value object that pairs a batch id with its covered fraction and a location name;
 * it has only getters and setters and no XML bindings.
 */
package across.data;

import java.io.Serializable;

/**
 * The covered fraction (0..1) of one requested batch.
 */
public class ItemCoverage implements Serializable {

    private long Itemid;
    private double Coverage;
    private String Location;

    public long getItemid() {
        return Itemid;
    }

    public void setItemid(long value) {
        this.Itemid = value;
    }

    public double getCoverage() {
        return Coverage;
    }

    /**
     * Stored as given; nothing here keeps the value inside 0..1.
     */
    public void setCoverage(double value) {
        this.Coverage = value;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String value) {
        this.Location = value;
    }
}
