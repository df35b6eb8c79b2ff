package across.util.pathfinding;

import across.data.Arc;

/**
 * Evaluates the time and price to travel on any given road, for use
 * with weighted pathfinding.
 *
 */
public interface RoadEvaluator {
	
    /**
     * Get's the time value for travelling on an edge between two nodes.
     * @param arc Road
     * @return The time to travel between any two nodes (adjacent)
     */
	public double getTime(Arc arc);
    /**
     * Get's the price value for travelling on an edge between two nodes.
     * @param arc Road
     * @return The price to travel between any two nodes (adjacent)
     */
	public double getPrice(Arc arc);

}
