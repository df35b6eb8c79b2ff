/*
 * Drives the road vehicle simulation behaviour through a control link stub. The fixture builds a
 * small map, starts a car at A and records each control response as its reason followed by its
 * content. Each test sends CONTROL_MOVE_TO or CONTROL_STOP, advances the state with
 * updateEntityState and compares the recorded responses and positions.
 */
package across.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import across.data.AcrossMapArcs;
import across.data.AcrossMapNodes;
import across.data.Arc;
import across.data.Node;

import lormero.service.gis.server.GISServerService;

import cyvobex.simulation.entitysimulator.ControlLink;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.entity.EntityTypeDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RoadVehicleBehaviourTest {

    /**
     * Responses in order of arrival; a double[] content is reduced to its first element.
     */
    private final List<String> responses = new ArrayList<String>();
    private final RoadVehicleBehaviour behaviour = new RoadVehicleBehaviour();

    /** Map A(0,0) - B(100,0) - C(100,100) and a lone node D; the vehicle starts at A, 1 unit/ms. */
    @Before
    public void setUp() throws Exception {
        AcrossMapNodes nodes = new AcrossMapNodes();
        AcrossMapArcs arcs = new AcrossMapArcs();
        // D is far from the other nodes and has no arc, so it can be named but not reached.
        String[][] map = {{"A", "0", "0"}, {"B", "100", "0"}, {"C", "100", "100"}, {"D", "500", "500"}};
        for (String[] n : map) {
            Node node = new Node();
            node.setName(n[0]);
            node.setX(Double.parseDouble(n[1]));
            node.setY(Double.parseDouble(n[2]));
            nodes.getNode().add(node);
        }
        // Both arcs have length 100, equal to the straight distance between their end nodes.
        for (String[] a : new String[][] {{"A", "B"}, {"B", "C"}}) {
            Arc arc = new Arc();
            arc.setFrom(a[0]);
            arc.setTo(a[1]);
            arc.setLength(100);
            arcs.getArc().add(arc);
        }
        LinkedHashMap<String, Object> objects = new LinkedHashMap<String, Object>();
        objects.put("MAP_NODES", nodes);
        objects.put("MAP_ARCS", arcs);
        // The map reaches the behaviour through the type's objects, under MAP_NODES and MAP_ARCS.
        EntityTypeDescriptor type = new EntityTypeDescriptor("CAR", null, null, 0, 0, 0, null, null, null, null, null, null, objects);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ENTITY_START_NODE", "A");
        // This velocity gives the 1 unit per ms stated above; the distances traced in the tests
        // below rely on that speed.
        params.put("VEHICLE_VELOCITY", "3600000");
        behaviour.init(new ControlLink() {
            public GISServerService.Shell getGISShell() {
                return null;
            }

            public void sendControlResponse(Object content, String reason) {
                // A double[] content is a position, and its first element is recorded.
                responses.add(reason + " " + (content instanceof double[] ? ((double[]) content)[0] : content));
            }

            public void destroyEntity() {
            }

            public void redistributePlanUpdate() {
            }

            public void redistributePlanUpdateDifferental() {
            }

            public void addEvent(Runnable event) {
            }

            public void entityOutOfWorld() {
            }
        }, new EntityRecord("car", null, type, 0, params, null, null, null, null, null, null), null);
    }

    @Test
    public void unknownNodeIsBadNode() {
        // X is not a node of the map, so the response is BAD_NODE.
        behaviour.control("X", "CONTROL_MOVE_TO");
        assertEquals("[CONTROL_RESPONSE_BAD_NODE X]", responses.toString());
    }

    @Test
    public void drivesOverTheRoadsAndStopsAtTheNode() {
        behaviour.control("C", "CONTROL_MOVE_TO");
        // After 150 ms at 1 unit per ms, the car has covered the 100 units of A-B and 50 units of
        // B-C, so it stands at (100, 50).
        behaviour.updateEntityState(150, 150);
        assertEquals(100, behaviour.updateEntityState(0, 150).position.x, 1e-9);
        assertEquals(50, behaviour.updateEntityState(0, 150).position.y, 1e-9);
        // Another 60 ms would cover 60 units, but only 50 remain to C. The car stops at (100, 100)
        // and reports STOPPED with C.
        behaviour.updateEntityState(60, 210);
        assertEquals("[CONTROL_RESPONSE_STOPPED C]", responses.toString());
        assertArrayEquals(new double[] {100, 100}, new double[] {behaviour.updateEntityState(0, 210).position.x,
                behaviour.updateEntityState(0, 210).position.y}, 1e-9);
    }

    @Test
    public void stopOnTheRoadAnswersThePosition() {
        behaviour.control("B", "CONTROL_MOVE_TO");
        // After 30 ms the car is 30 units along A-B.
        behaviour.updateEntityState(30, 30);
        behaviour.control(null, "CONTROL_STOP");
        behaviour.updateEntityState(100, 130);
        // The stop is answered with the position, whose first coordinate is 30.0. The later update
        // must add no second response.
        assertEquals("[CONTROL_RESPONSE_STOPPED 30.0]", responses.toString());
    }

    @Test
    public void unreachableNodeIsFailure() {
        // D exists but no arc reaches it, so the answer is FAILURE rather than BAD_NODE.
        behaviour.control("D", "CONTROL_MOVE_TO");
        assertEquals("[CONTROL_RESPONSE_FAILURE D]", responses.toString());
    }
}
