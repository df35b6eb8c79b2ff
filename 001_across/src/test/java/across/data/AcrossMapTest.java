/*
 * Reads map nodes and arcs from XML and passes a distance matrix through JAXB marshalling and
 * back. It then plans a route with AStarModPathfinding and checks the waypoints, time and price.
 * The road evaluator is defined inline, so the expected costs can be worked out by hand.
 */
package across.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import across.agents.driver.data.Route;
import across.util.pathfinding.AStarModPathfinding;
import across.util.pathfinding.RoadEvaluator;

import lormero.util.LormeroXMLtools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.xml.bind.JAXB;

import org.junit.Test;

public class AcrossMapTest {

    /**
     * Unmarshals an instance of c from an XML string encoded as UTF-8.
     */
    private static Object read(Class<?> c, String xml) throws Exception {
        return LormeroXMLtools.unmarshallJAXBObject(c, new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /** A map read from XML configuration files, written back and read again, routes a vehicle. */
    @Test
    public void mapFromXmlRoutes() throws Exception {
        AcrossMapNodes nodes = (AcrossMapNodes) read(AcrossMapNodes.class, "<AcrossMapNodes>"
                + "<Node Name='A' X='0' Y='0'/><Node Name='B' X='1' Y='0'/><Node Name='C' X='2' Y='0'/></AcrossMapNodes>");
        AcrossMapArcs arcs = (AcrossMapArcs) read(AcrossMapArcs.class, "<AcrossMapArcs>"
                + "<Arc From='A' To='B' Length='1' Quality='0.5'/><Arc From='B' To='C' Length='2' Quality='1'/></AcrossMapArcs>");
        // A symmetric 3x3 matrix; after writing and reading it back, its middle row must still be
        // 1, 0, 1.
        AcrossMapDistances distances = new AcrossMapDistances();
        distances.setDistance(new double[][] {{0, 1, 2}, {1, 0, 1}, {2, 1, 0}});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXB.marshal(distances, out);
        distances = (AcrossMapDistances) read(AcrossMapDistances.class, out.toString("UTF-8"));
        assertArrayEquals(new double[] {1, 0, 1}, distances.getDistance()[1], 0);
        // Time is the arc length and price is length divided by quality. From C to A the route
        // goes through B: time 2 + 1 = 3, price 2/1 + 1/0.5 = 4. The route has two waypoints, and
        // the first is B.
        Route route = new AStarModPathfinding(nodes.getNode(), arcs.getArc(), distances.getDistance(),
                new RoadEvaluator() {
                    public double getTime(Arc arc) { return arc.getLength(); }
                    public double getPrice(Arc arc) { return arc.getLength() / arc.getQuality(); }
                }, new ArrayList<Arc>()).planRoute("C", "A", 1, 1);
        assertEquals(2, route.getWaypoints().size());
        assertEquals("B", route.getWaypoints().get(0).getLocationName());
        assertEquals(3, route.getRouteInfo().routeTime, 1e-9);
        assertEquals(4, route.getRouteInfo().routePrice, 1e-9);
    }
}
