package weldezo.plan;

import java.io.Serializable;

/**
 * An activity of a rescue plan, known by its id.
 */
public class RescueActivity implements Serializable {

    private String id;

    public RescueActivity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
