/*
 * Holds a planned path as an ordered list of waypoints, plus the RouteInfo giving its total time
 * and price.
 */
package across.agents.driver.data;

import across.data.Waypoint;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Waypoints of a route (start excluded, destination included) with its total time and price.
 */
public class Route implements Serializable {
    private List<Waypoint> waypoints = new LinkedList<Waypoint>();
    private RouteInfo routeInfo;

    public void addWaypoint(Waypoint wp) {
        waypoints.add(wp);
    }

    public void addWaypoints(List<Waypoint> wps) {
        waypoints.addAll(wps);
    }

    /**
     * Returns the live list; DriverAgent's driveTo copies its elements into its own waypoint
     * queue.
     */
    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(RouteInfo routeInfo) {
        this.routeInfo = routeInfo;
    }
}
