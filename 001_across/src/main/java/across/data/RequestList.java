/*
 * Serializable record of a request: its id, its time, the delivery place as both a location name
 * and the buyer's Address, and the batches asked for. The class only stores the request time; it
 * never checks it for the -1 depot marker.
 */
package across.data;

import lormero.container.transport.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A location's list of requested batches with the buyer and the delivery place; a request time
 * of -1 marks a depot request.
 */
public class RequestList implements Serializable {

    private String Requestid;
    /**
     * Stored as given; the setter accepts -1 and any other long.
     */
    private long RequestTime;
    private String DeliveryLocation;
    /**
     * Held by reference, separate from DeliveryLocation; nothing here keeps the two consistent.
     */
    private Address DeliveryAddress;
    private List<Batch> Batch;

    public String getRequestid() {
        return Requestid;
    }

    public void setRequestid(String value) {
        this.Requestid = value;
    }

    public long getRequestTime() {
        return RequestTime;
    }

    public void setRequestTime(long value) {
        this.RequestTime = value;
    }

    public String getDeliveryLocation() {
        return DeliveryLocation;
    }

    public void setDeliveryLocation(String value) {
        this.DeliveryLocation = value;
    }

    public Address getDeliveryAddress() {
        return DeliveryAddress;
    }

    public void setDeliveryAddress(Address value) {
        this.DeliveryAddress = value;
    }

    /**
     * Never returns null: the list is created on first call and returned as the field itself, so
     * batches are added through it.
     */
    public List<Batch> getBatch() {
        if (Batch == null) {
            Batch = new ArrayList<Batch>();
        }
        return this.Batch;
    }
}
