package weldezo.plan;

/**
 * An activity of one resource (vehicle or material) at a destination, either a place or
 * "object@to&lt;-&gt;from", with an amount of material.
 */
public class TransportActivity extends RescueActivity {

    private String resource;
    private String destination;
    private int amount;

    public TransportActivity(String id, String resource, String destination, int amount) {
        super(id);
        this.resource = resource;
        this.destination = destination;
        this.amount = amount;
    }

    public String getResource() {
        return resource;
    }

    public String getDestination() {
        return destination;
    }

    public int getAmount() {
        return amount;
    }
}
