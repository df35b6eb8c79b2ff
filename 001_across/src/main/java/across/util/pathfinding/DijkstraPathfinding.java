package across.util.pathfinding;

import across.agents.driver.data.NodeValue;
import across.agents.driver.data.RoadInfo;
import across.agents.driver.data.Route;
import across.agents.driver.data.RouteInfo;
import across.data.Waypoint;

import java.util.LinkedList;

/**
 * Basic Dijkstra implementation for pathfinding for AC use.
 */
public class DijkstraPathfinding implements Pathfinding {

    //We turn the node strings into indexes in an API user's shortcut table.
    //Also allows easy access to just all locations.
    private LinkedList<String> indexedLocations;

    /**
     * Read as roads[from][to]; the trace back reads roads[previous][node] as the search did.
     */
    private RoadInfo[][] roads;

    public DijkstraPathfinding(LinkedList<String> indexedLocations, RoadInfo[][] roads) {
        this.indexedLocations = indexedLocations;
        this.roads            = roads;
    }

    @Override
    public Route planRoute(String from, String to, double weightTime, double weightPrice) {
        LinkedList<NodeValue> open    = new LinkedList<NodeValue>(); //fringe
        LinkedList<NodeValue> closed  = new LinkedList<NodeValue>(); //visited

        Route route = new Route();

        // Lookup is exact and case-sensitive; an unknown name returns null, while the waypoint
        // check below ignores case.
        int fromIndex = indexedLocations.indexOf(from);
        int toIndex   = indexedLocations.indexOf(to);
        if (fromIndex == -1 || toIndex == -1) {
            return null;
        }

        // Every node starts in open. Only the start gets 0; the checks below treat -1 as
        // unreached.
        for (int i = 0; i < indexedLocations.size(); i++) {
            NodeValue nodeVal = new NodeValue(i);
            if (i == fromIndex) {
                nodeVal.setValue(0);
            }
            open.add(nodeVal);
        }

        //Djikstra will now explore from the nodes in the queue,
        //putting them into visited (or closed...)
        while (open.size() > 0) {
            //get the minimum value node from queue
            NodeValue minValNode = open.getFirst();
            for (NodeValue node : open) {
                if (
                        minValNode.getValue() == -1 ||
                                (node.getValue() >= 0 && node.getValue() < minValNode.getValue())
                        ) {
                    minValNode = node;
                }
            }

            //No remaining reachable nodes.
            if (minValNode.getValue() == -1) {
                return null;
            }

            //are we there yet?!
            if (minValNode.getNodeIndex() == toIndex) {
                LinkedList<Waypoint> wplist = new LinkedList<Waypoint>();
                wplist.add(new Waypoint(indexedLocations.get(toIndex)));
                NodeValue node = minValNode;
                double time  = 0;
                double price = 0;
                //As long as there is a previous travelled road:
                while (node.previous != -1) {
                    // Time and price are summed unweighted.
                    RoadInfo arc = roads[node.getPrevious()][node.getNodeIndex()];
                    time  += arc.time;
                    price += arc.price;

                    //The start location itself is not added as a waypoint.
                    if (! indexedLocations.get(node.previous).equalsIgnoreCase(from)) {
                        wplist.addFirst(new Waypoint(indexedLocations.get(node.previous)));
                    }

                    //Get the full NodeValue not just an index.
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
                // Closing before the neighbour scan means the expanded node is not found in open
                // and is left alone.
                open.remove(minValNode);
                closed.add(minValNode);

                //Check all the proximal nodes to see if any need to be updated.
                for (int i = 0; i < indexedLocations.size(); i++) {
                    // Missing or impassable roads are skipped.
                    if (
                            roads[minValNode.getNodeIndex()][i] == null ||
                                    ! roads[minValNode.getNodeIndex()][i].passable
                            ) {
                        continue;
                    }

                    RoadInfo arc = roads[minValNode.getNodeIndex()][i];
                    //If there is really a road there...
                    if (arc != null) {
                        //Get the entry for i from the open list.
                        NodeValue endPoint = null;
                        for (NodeValue node : open) {
                            if (node.getNodeIndex() == i) {
                                endPoint = node;
                                break;
                            }
                        }

                        //Already visited nodes are not updated.
                        if (endPoint == null) {
                            continue;
                        }

                        // Example: weightPrice 1, weightTime 2, price 3, time 4 gives 3 + 8 = 11.
                        double arcValue = (weightPrice * arc.price) + (weightTime * arc.time);
                        //If it's a new boy or new valuation to old boy,
                        if (endPoint.getValue() == -1 || endPoint.getValue() > minValNode.getValue() + arcValue) {
                            endPoint.setValue(minValNode.getValue() + arcValue);
                            endPoint.setPrevious(minValNode.getNodeIndex());
                        }
                    }
                }
            }

        }

        return null; //There is no route
    }
}
