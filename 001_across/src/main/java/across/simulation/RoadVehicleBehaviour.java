package across.simulation;

import across.data.AcrossMapArcs;
import across.data.AcrossMapNodes;
import across.data.Arc;
import across.data.Node;
import across.simulation.constants.AcrossControlConstants;
import across.simulation.constants.AcrossDataConstants;

import lormero.visio3D.PlanUpdate;

import cyvobex.simulation.entitysimulator.ControlLink;
import cyvobex.simulation.entitysimulator.EntityBehaviour;
import cyvobex.simulation.entitysimulator.EntityState;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.WorldDimension;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Road vehicle: drives its entity over the road map of its type (MAP_NODES, MAP_ARCS) at
 * VEHICLE_VELOCITY (map units per simulated hour). CONTROL_MOVE_TO (node name) drives along the
 * shortest roads to the node and answers CONTROL_RESPONSE_STOPPED with the node name there;
 * CONTROL_STOP stops at once and answers CONTROL_RESPONSE_STOPPED with the node name, or with the
 * position (double[]) when it stops on a road. An unknown node gets CONTROL_RESPONSE_BAD_NODE, an
 * unreachable one CONTROL_RESPONSE_FAILURE.
 */
public class RoadVehicleBehaviour implements EntityBehaviour, AcrossControlConstants {

    /** Nodes of every map loaded so far, by name; simulation objects take their places from them. */
    static final Map<String, Node> KNOWN_NODES = new ConcurrentHashMap<String, Node>();

    private ControlLink link;
    private List<Node> nodes;
    /** Road lengths between node indexes, 0 where no road is. */
    private double[][] roads;
    /** Map units per simulated millisecond. */
    private double speed;
    /** The road driven: from node, to node and the distance done from the from node. */
    private int from;
    private int to;
    private double done;
    /** Target node, or -1 when standing. */
    private int target = -1;
    /** Shortest distance of each node to the target. */
    private double[] toTarget;
    private final EntityState state = new EntityState();

    public void init(ControlLink controlLink, EntityRecord entityRecord, WorldDimension worldDimension) throws Exception {
        link = controlLink;
        Map<String, Object> objects = entityRecord.entityDescriptor.typeDescriptor.userObjects;
        nodes = ((AcrossMapNodes) objects.get(AcrossDataConstants.MAP_NODES)).getNode();
        roads = new double[nodes.size()][nodes.size()];
        for (Node node : nodes) {
            KNOWN_NODES.put(node.getName(), node);
        }
        for (Arc arc : ((AcrossMapArcs) objects.get(AcrossDataConstants.MAP_ARCS)).getArc()) {
            int i = indexOf(arc.getFrom());
            int j = indexOf(arc.getTo());
            roads[i][j] = arc.getLength();
            roads[j][i] = arc.getLength();
        }
        Map<String, String> params = entityRecord.entityDescriptor.confParamsString;
        // An entity without VEHICLE_VELOCITY (a storage) stands where it starts.
        speed = params.containsKey(AcrossDataConstants.VEHICLE_VELOCITY)
                ? Double.parseDouble(params.get(AcrossDataConstants.VEHICLE_VELOCITY)) / 3600000 : 0;
        from = indexOf(params.get(AcrossDataConstants.ENTITY_START_NODE));
        if (from < 0) {
            throw new Exception("Unknown start node " + params.get(AcrossDataConstants.ENTITY_START_NODE));
        }
        to = from;
    }

    private int indexOf(String name) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public void control(Object content, String reason) {
        if (MOVE_TO.equals(reason)) {
            int node = content instanceof String ? indexOf((String) content) : -1;
            if (node < 0) {
                link.sendControlResponse(content, RESPONSE_BAD_NODE);
                return;
            }
            toTarget = distancesTo(node);
            if (Double.isInfinite(Math.min(done + toTarget[from], roads[from][to] - done + toTarget[to]))) {
                target = -1;
                link.sendControlResponse(content, RESPONSE_FAILURE);
                return;
            }
            target = node;
            // The shorter way to the target may go back along the road being driven.
            if (done + toTarget[from] < roads[from][to] - done + toTarget[to]) {
                int t = from;
                from = to;
                to = t;
                done = roads[from][to] - done;
            }
            if (from == to || done == roads[from][to]) {
                arrive();
            }
        } else if (STOP.equals(reason)) {
            target = -1;
            if (done == 0) {
                to = from;
            }
            if (from == to) {
                link.sendControlResponse(nodes.get(from).getName(), RESPONSE_STOPPED);
            } else {
                updateEntityState(0, 0);
                link.sendControlResponse(new double[] {state.position.x, state.position.y, 0}, RESPONSE_STOPPED);
            }
        }
    }

    /** Dijkstra over the roads: the distance of every node to the node given. */
    private double[] distancesTo(int node) {
        double[] dist = new double[nodes.size()];
        boolean[] closed = new boolean[nodes.size()];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        dist[node] = 0;
        for (int n = 0; n < nodes.size(); n++) {
            int next = -1;
            for (int i = 0; i < nodes.size(); i++) {
                if (!closed[i] && (next < 0 || dist[i] < dist[next])) {
                    next = i;
                }
            }
            closed[next] = true;
            for (int i = 0; i < nodes.size(); i++) {
                if (roads[next][i] > 0 && dist[next] + roads[next][i] < dist[i]) {
                    dist[i] = dist[next] + roads[next][i];
                }
            }
        }
        return dist;
    }

    /** At node "to": stops there when it is the target, else takes the next road towards it. */
    private void arrive() {
        from = to;
        done = 0;
        if (from == target) {
            target = -1;
            link.sendControlResponse(nodes.get(from).getName(), RESPONSE_STOPPED);
            return;
        }
        for (int i = 0; i < nodes.size(); i++) {
            if (roads[from][i] > 0 && (to == from || roads[from][i] + toTarget[i] < roads[from][to] + toTarget[to])) {
                to = i;
            }
        }
    }

    public EntityState updateEntityState(long elapsedTime, long currentTime) {
        if (target >= 0) {
            done += speed * elapsedTime;
            while (target >= 0 && done >= roads[from][to]) {
                double rest = done - roads[from][to];
                arrive();
                done = target >= 0 ? rest : 0;
            }
        }
        Node a = nodes.get(from);
        Node b = nodes.get(to);
        double part = from == to ? 0 : done / roads[from][to];
        state.position.x = a.getX() + (b.getX() - a.getX()) * part;
        state.position.y = a.getY() + (b.getY() - a.getY()) * part;
        if (from != to) {
            state.yaw = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
        }
        return state;
    }

    public void entityCrashed(EntityBehaviour other, long timestamp) {
    }

    public PlanUpdate getPlanUpdate(boolean removeOld) {
        return null;
    }

    public void dispose() {
    }
}
