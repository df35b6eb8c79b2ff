/*
 * Holds a route together with two transport orders, one stored as planned and one as not planned.
 * All three fields start as null and change only through their setters.
 */
package across.agents.driver.data;

import across.data.TransportOrder;

public class TransportRoute {
    private TransportOrder planned;
    private TransportOrder notPlanned;
    private Route route;

    public TransportOrder getNotPlanned() {
        return notPlanned;
    }

    public void setNotPlanned(TransportOrder notPlanned) {
        this.notPlanned = notPlanned;
    }

    public TransportOrder getPlanned() {
        return planned;
    }

    public void setPlanned(TransportOrder planned) {
        this.planned = planned;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }
}
