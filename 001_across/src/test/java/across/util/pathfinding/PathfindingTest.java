/*
 * Tests of two route planners on small hand-built graphs. The Dijkstra planner takes a list of
 * location names and a matrix of RoadInfo entries. The A* variant takes nodes, arcs, a distance
 * matrix, a RoadEvaluator and a list of barred arcs. Both return a Route whose waypoint names are
 * read through names() and whose route info holds the summed time and price. The A* test changes
 * the barred list after construction and replans with the same instance, so that planner is
 * expected to read the list on every call.
 */
package across.util.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import across.agents.driver.data.RoadInfo;
import across.agents.driver.data.Route;
import across.data.Arc;
import across.data.Node;
import across.data.Waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class PathfindingTest {

    /**
     * Joins the waypoint location names with no separator. The start is absent from every expected
     * result here, so A to C via B gives "BC".
     */
    private static String names(Route route) {
        StringBuilder sb = new StringBuilder();
        for (Waypoint wp : route.getWaypoints()) sb.append(wp.getLocationName());
        return sb.toString();
    }

    /** A-B-C is short, with B to C one-way; A-D-C is the detour. */
    @Test
    public void dijkstraTakesShortestRouteAndSumsItsOwnDirection() {
        // Index i is the i-th name in the list given at construction (0=A, 1=B, 2=C, 3=D).
        // roads[i][j] is the road from i to j, and a null entry is expected to mean no road.
        RoadInfo[][] roads = new RoadInfo[4][4];
        // The totals asserted below take the first argument as the time and the second as the
        // price.
        roads[0][1] = new RoadInfo(1, 1);
        roads[1][0] = new RoadInfo(1, 1);
        roads[1][2] = new RoadInfo(1, 2);   // one-way B->C
        roads[0][3] = new RoadInfo(2, 2);
        roads[3][2] = new RoadInfo(2, 2);
        DijkstraPathfinding dp = new DijkstraPathfinding(new LinkedList<String>(Arrays.asList("A", "B", "C", "D")), roads);
        // A-B-C costs time 2 and price 3, while A-D-C costs time 4 and price 4, so it loses on
        // both counts.
        Route route = dp.planRoute("A", "C", 1, 1);
        assertEquals("BC", names(route));
        // The sums come from A->B (1,1) plus B->C (1,2), giving time 2 and price 3. The reverse
        // entry roads[1][0] is not used.
        assertEquals(2, route.getRouteInfo().routeTime, 1e-9);
        assertEquals(3, route.getRouteInfo().routePrice, 1e-9);
        // Every road out of C (row 2) is null, so no route exists and null is expected.
        assertNull(dp.planRoute("C", "B", 1, 1));
    }

    private static Node node(String name, double x, double y) {
        Node n = new Node();
        n.setName(name);
        n.setX(x);
        n.setY(y);
        return n;
    }

    private static Arc arc(String from, String to, double length) {
        Arc a = new Arc();
        a.setFrom(from);
        a.setTo(to);
        a.setLength(length);
        return a;
    }

    /** Chain P0..P4 (cost 4) against the detour P0-Q-P4 (cost 4.6). */
    @Test
    public void aStarTakesShortestRouteNotTheOneWithFewestHeuristics() {
        List<Node> nodes = new ArrayList<Node>();
        // P0..P4 lie on the x axis at x=0..4, and Q sits at (2,1). Indices 0-4 are the P nodes and
        // index 5 is Q, which is the order the distance matrix uses.
        for (int i = 0; i <= 4; i++) nodes.add(node("P" + i, i, 0));
        nodes.add(node("Q", 2, 1));
        List<Arc> arcs = new ArrayList<Arc>();
        for (int i = 0; i < 4; i++) arcs.add(arc("P" + i, "P" + (i + 1), 1));
        arcs.add(arc("P0", "Q", 2.3));
        arcs.add(arc("Q", "P4", 2.3));
        // Straight-line distances in list order. For example, Q to P4 is hypot(-2,1), about 2.236,
        // which is below its arc length of 2.3, so this estimate never exceeds a real arc cost.
        double[][] dist = new double[6][6];
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 6; j++)
                dist[i][j] = Math.hypot(nodes.get(i).getX() - nodes.get(j).getX(), nodes.get(i).getY() - nodes.get(j).getY());
        // Time equals length and price is twice the length, so the chain costs time 4 and price 8,
        // while the detour costs time 4.6.
        RoadEvaluator re = new RoadEvaluator() {
            public double getTime(Arc a) { return a.getLength(); }
            public double getPrice(Arc a) { return 2 * a.getLength(); }
        };
        List<Arc> barred = new ArrayList<Arc>();
        AStarModPathfinding astar = new AStarModPathfinding(nodes, arcs, dist, re, barred);
        Route route = astar.planRoute("P0", "P4", 1, 0);
        assertEquals("P1P2P3P4", names(route));
        assertEquals(4, route.getRouteInfo().routeTime, 1e-9);
        assertEquals(8, route.getRouteInfo().routePrice, 1e-9);
        // arcs.get(2) is P2->P3, so barring it cuts the chain and leaves only the route through Q.
        barred.add(arcs.get(2));
        assertEquals("QP4", names(astar.planRoute("P0", "P4", 1, 0)));
        // When start equals target, the route is expected to hold just that one location.
        assertEquals("P2", names(astar.planRoute("P2", "P2", 1, 1)));
    }
}
