/*
 * Serializable pair holding a route's total time and total price as public fields.
 */
package across.agents.driver.data;

import java.io.Serializable;

public class RouteInfo implements Serializable{
    public double routeTime;
    public double routePrice;

    public RouteInfo(double routeTime, double routePrice) {
        this.routeTime = routeTime;
        this.routePrice = routePrice;
    }
}
