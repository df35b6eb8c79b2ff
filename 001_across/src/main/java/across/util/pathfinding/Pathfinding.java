package across.util.pathfinding;

import across.agents.driver.data.Route;

/**
 * Used to allow interchangeable pathfinding algorithms that may be
 * implemented using different road effects on path costs.
 */
public interface Pathfinding {

    /**
     * Plans route return NULL if no route is available.
     * @param from   Start location name
     * @param to     Destination location name
     * @param weightTime   Time weight coefficient
     * @param weightPrice  Price weight coefficient
     * @return       A route, or null if none is available
     */
	public Route planRoute(String from, String to, double weightTime, double weightPrice);

}
