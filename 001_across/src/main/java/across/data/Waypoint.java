/*
 * Serializable wrapper for one location name, set only by the constructor; toString returns that
 * name unchanged, null included.
 */
package across.data;

import java.io.Serializable;

/**
 * A named location on a route.
 */
public class Waypoint implements Serializable {

    private String LocationName;

    public Waypoint(String locationName) {
        this.LocationName = locationName;
    }

    public String getLocationName() {
        return LocationName;
    }

    public String toString() {
        return LocationName;
    }
}
