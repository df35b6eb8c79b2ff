package across.util.pathfinding;

import across.agents.driver.data.NodeValue;
import across.agents.driver.data.Route;
import across.agents.driver.data.RouteInfo;
import across.data.Arc;
import across.data.Node;
import across.data.Waypoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A*, as an extension of Dijkstra so as to better optimise the pathfinding
 * for time and/or price, within the maze of the map.
 *
 */
public class AStarModPathfinding implements Pathfinding {
	
	/**
	 * Heuristic table, read as distances[toIndex][i]; its indexes must follow the order of
	 * acrossMapNodes.
	 */
	private double[][] distances;
	private List<Node> acrossMapNodes;
	private List<Arc> acrossMapArcs;
	
	private RoadEvaluator roadEvaluator;
	
	//Contains all the arcs and the indexes their nodes are in acrossMapNodes
	private Arc[][] arcsBetweenNodes;
	
	private Map<Integer,Node> nodesByIndex = new HashMap<Integer,Node>();
	
	/**
	 * These fields are set on every call, so one instance cannot plan two routes at once.
	 */
	private int toIndex, fromIndex; //Arc means road in this implementation

  /**
   * A list of the arcs/roads considered impassable because of road
   * conditions.
   */
  private List<Arc> barredRoads;
	
	public AStarModPathfinding(
			List<Node> acrossMapNodes, List<Arc> acrossMapArcs, double[][] acrossMapDistances,
			RoadEvaluator re, List<Arc> barredRoads) {
		this.acrossMapNodes = acrossMapNodes;
		this.acrossMapArcs  = acrossMapArcs;
		roadEvaluator       = re;
		distances           = acrossMapDistances;
		// Each arc is stored in both directions, making every road two-way. A later arc between
		// the same pair replaces the earlier one.
		arcsBetweenNodes    = new Arc[acrossMapNodes.size()][acrossMapNodes.size()];
		this.barredRoads    = barredRoads;

		Map<String,Integer> indexesOfNodes = new HashMap<String,Integer>();
        for (Node nod : acrossMapNodes) {
        	nodesByIndex.put(acrossMapNodes.indexOf(nod), nod);
		    indexesOfNodes.put(nod.getName(), acrossMapNodes.indexOf(nod));
		    //No arc from a node to itself.
		    arcsBetweenNodes[acrossMapNodes.indexOf(nod)][acrossMapNodes.indexOf(nod)] = null;
        }
        for (Arc arc : acrossMapArcs) {
        	// Both arc ends must name listed nodes; otherwise unboxing a null Integer throws
        	// NullPointerException.
        	Integer i = indexesOfNodes.get(arc.getFrom()),
        	        j = indexesOfNodes.get(arc.getTo());
        	arcsBetweenNodes[i][j] = arc;
        	arcsBetweenNodes[j][i] = arc;
        }
	}

	@Override
	public Route planRoute(String from, String to, double weightTime, double weightPrice) {
		Route route = new Route();

    //Deal with the requested trip being from the current location to the current location
    if (from.equalsIgnoreCase(to)) {
      Waypoint wp = new Waypoint(from);
      route.addWaypoint(wp);

      RouteInfo routeInfo = new RouteInfo(0,0);
      route.setRouteInfo(routeInfo);
      return route;
    }

		//Translate the to and from names into indexes in the node list.
		int x = 0;
		// A name that matches no node leaves its index at 0, so it is treated as the first node.
		fromIndex = 0;
		toIndex = 0;
        for (Node nod : acrossMapNodes) {
            if (nod.getName().equalsIgnoreCase(from)) fromIndex = x;
            if (nod.getName().equalsIgnoreCase(to)) toIndex = x;
            x++;
        }
		
		LinkedList<NodeValue> open   = new LinkedList<NodeValue>(); //fringe
		LinkedList<NodeValue> closed = new LinkedList<NodeValue>(); //visited

		NodeValue nodval = new NodeValue(fromIndex);
		// The start is closed at once and its unbarred neighbours are seeded into open, so start
		// never enters open.
		closed.add(nodval);

		//open will have most of the nodes in queue at any given time,
		//and this gets all the nodes directly connected to start.
		Arc arcBetweenNodes;
		for (int i = 0; i < acrossMapNodes.size(); i++) {
			arcBetweenNodes = arcsBetweenNodes[i][fromIndex];
			if (arcBetweenNodes != null && (! barredRoads.contains(arcBetweenNodes))) {
				NodeValue target = new NodeValue(i);
				target.previous = fromIndex;
				// A value holds the path cost plus its own node's heuristic; an expansion takes the
				// parent's heuristic off again.
				target.setValue(
					  weightPrice*(roadEvaluator.getPrice(arcsBetweenNodes[i][fromIndex]))
					+ weightTime*(roadEvaluator.getTime(arcsBetweenNodes[i][fromIndex]))
					+ getNodeHeuristicValue(i)
				);
				open.add(target);
			}
		}

		//Djikstra will now explore from the nodes in the queue,
		//putting them into visited (or closed...)
		while (open.size() > 0) {
			//get the minimum value node from queue
			NodeValue minVal = open.getFirst();
			// A value of -1 is treated as unset, and any non-negative value replaces it.
			for (NodeValue node : open) {
				if (
						minVal.getValue() == -1 ||
						(node.getValue() >= 0 && node.getValue() < minVal.getValue())
				   ) {
					minVal = node;
				}
			}

			//are we there yet?!
			if (minVal.nodeIndex == toIndex) {
				LinkedList<Waypoint> wplist = new LinkedList<Waypoint>();
				wplist.add(new Waypoint(acrossMapNodes.get(toIndex).getName()));
				NodeValue node = minVal;
				double time  = 0;
				double price = 0;
				// The walk stops at a node whose previous is -1, which is expected of the start's
				// NodeValue.
				while (node.previous != -1) {
          // Returned time and price are raw sums; the weights only steer the search.
          price += roadEvaluator.getPrice(arcsBetweenNodes[node.getNodeIndex()][node.getPrevious()]);
          time  += roadEvaluator.getTime( arcsBetweenNodes[node.getNodeIndex()][node.getPrevious()]);
					// Compared by reference, so the start node is never listed as a waypoint.
					if (acrossMapNodes.get(node.previous) != acrossMapNodes.get(fromIndex))
		  					wplist.addFirst(new Waypoint(acrossMapNodes.get(node.getPrevious()).getName()));
					for (NodeValue value : closed) {
						if (value.getNodeIndex() == node.getPrevious()) {
							node = value;
						}
					}
				}
				
				route.addWaypoints(wplist);
				RouteInfo routeInfo = new RouteInfo(time,price);
				route.setRouteInfo(routeInfo);

				return route;
			} else {
				for (int i = 0; i < acrossMapNodes.size(); i++) {
					Arc arc = null;
					if (arcsBetweenNodes[i][minVal.getNodeIndex()] != null
							&& ! barredRoads.contains(arcsBetweenNodes[i][minVal.getNodeIndex()])) {
						arc = arcsBetweenNodes[i][minVal.getNodeIndex()];
						boolean nodeclosed = false;
						for (NodeValue node : closed) {
							if (i == node.nodeIndex) {
								nodeclosed = true;
							}
						}
						// Closed nodes are never revisited. Open ones are updated only when the
						// new value is lower.
						if (nodeclosed) continue; //Break out of iteration - faster
						
						nodeclosed = false;
						NodeValue openNode = null;
						for (NodeValue node : open) {
							if (i == node.nodeIndex) {
								nodeclosed = true;
								openNode = node;
							}
						}
						if (nodeclosed) {
							//See if we can shift a NodeValue.
							double value 
								= minVal.value - getNodeHeuristicValue(minVal.nodeIndex)
								+ weightPrice*(roadEvaluator.getPrice(arc)) 
								+ weightTime*(roadEvaluator.getTime(arc)) 
								+ getNodeHeuristicValue(i);
							if (value < openNode.value) {
								openNode.value    = value;
								openNode.previous = minVal.nodeIndex;
							}
						}
						else {
							NodeValue target = new NodeValue(i);
							target.previous = minVal.nodeIndex;
							target.setValue(
								  minVal.value - getNodeHeuristicValue(minVal.nodeIndex)
								+ weightPrice*(roadEvaluator.getPrice(arc)) 
								+ weightTime*(roadEvaluator.getTime(arc)) 
								+ getNodeHeuristicValue(i)
							);
							open.add(target);
						}
					}
				}
			}

			open.remove(minVal);
			closed.add(minVal);
		}

		// Reached when the destination is unconnected or every route to it is barred.
		return null; //There is no route
	}
	
	private double getNodeHeuristicValue(int i) {
		return distances[toIndex][i];
	}

}
