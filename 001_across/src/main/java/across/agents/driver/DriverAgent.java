/*
 * Carries out transport batches for a transporter agent and drives a simulated vehicle over the
 * map through the GIS service. REQUEST messages with a TransportRequest queue one job per batch,
 * and nextJob takes these jobs one at a time. driveTo plans a route, and move sends one
 * CONTROL_MOVE_TO per waypoint, advancing on each CONTROL_RESPONSE_STOPPED. When the waypoint list
 * empties, the stored onArrival callback runs; it chains the pickup request, the drive to the
 * target, the delivery request and finally finished, which reports the batch and starts the next
 * job. The busy flag, the callbacks and the waypoint list are state that this chain and the
 * window's manual drives both read and change.
 */
package across.agents.driver;

import across.agents.driver.data.RoadInfo;
import across.agents.driver.data.Route;
import across.agents.driver.gui.DriverAgentGUI;
import across.agents.driver.gui.DriverGUIInterface;
import across.data.AcrossMapArcs;
import across.data.AcrossMapNodes;
import across.data.Arc;
import across.data.Batch;
import across.data.Node;
import across.data.RequestList;
import across.data.TransportBatch;
import across.data.TransportRequest;
import across.data.Waypoint;
import across.util.pathfinding.DijkstraPathfinding;

import lormero.container.agent.CMAgent;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;

import cyvobex.protocol.request.RequestInitiatorTask;
import cyvobex.simulation.ontology.entity.EntityDescriptor;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A driver: it carries out its transporter's accepted transports (REQUEST with a TransportRequest),
 * one batch after another, over the map: it drives to the batch's start location, has the batch
 * unloaded there (REQUEST with the Batch), drives to the target and has it loaded there (REQUEST
 * with the negated count). Each batch is reported to the transporter (INFORM-DONE with the batch,
 * reason = coalition id), and to the team leader if that is another agent; a batch that cannot be
 * picked up, delivered or reached is lost (FAILURE). It moves by ENTITY_CONTROL CONTROL_MOVE_TO,
 * one map node at a time. Configuration (ENTITY_CONNECTION): ENTITY_START_NODE, VEHICLE_VELOCITY,
 * VEHICLE_CONSUMPTION and the type objects MAP_NODES and MAP_ARCS.
 */
public class DriverAgent extends CMAgent implements DriverGUIInterface, GISTopicListener {
    /**
     * Set in init; when the GIS service is missing, the agent stops before anything else uses it.
     */
    public GISClientService.Shell gisShell;
    protected DriverAgentGUI gui;
    /**
     * Map node names in configuration order; a name's index is its row and column in arcs.
     */
    protected LinkedList<String> nodeNames = new LinkedList<String>();
    /**
     * The road between two node indices, stored in both directions, or null where no arc exists;
     * the array is empty until configured.
     */
    protected RoadInfo[][] arcs = new RoadInfo[0][0];
    protected String actualNode;
    /**
     * Nodes still to visit; the head is the node the last move command targeted.
     */
    protected LinkedList<Waypoint> waypoints = new LinkedList<Waypoint>();
    /**
     * Callbacks of the current drive; move and the failure branch of handleTopic clear both before
     * running either, so each runs at most once per drive.
     */
    protected Runnable onArrival;
    protected Runnable onLost;
    /**
     * Queued jobs, each an array of the TransportBatch, its TransportRequest and the sender's
     * Address, in that order.
     */
    protected LinkedList<Object[]> jobs = new LinkedList<Object[]>();
    /**
     * True from the moment nextJob takes a job until finished runs for it; this keeps batches
     * strictly one after another and blocks manual drives.
     */
    protected boolean busy;
    /**
     * Sum of the counts of batches picked up and not yet unloaded.
     */
    protected long load;
    /**
     * Counter that makes each report's conversation id distinct.
     */
    private long messageCount;

    public void init(AgentInfo ai, int initState) {
        gisShell = (GISClientService.Shell) getContainer().getServiceManager().getService(this, "gis/client");
        if (gisShell == null) {
            logSevere("Unable to locate GIS Service!");
            stop();
            return;
        }
        gui = new DriverAgentGUI(this);
        // Each batch of an accepted transport becomes its own job; nextJob does nothing while a
        // batch is under way, so later batches wait in the queue.
        setIdleTask(new Task(this) {
            protected void handleIncomingMessage(Message m) {
                if ("REQUEST".equalsIgnoreCase(m.getPerformative()) && m.getContent() instanceof TransportRequest) {
                    TransportRequest tr = (TransportRequest) m.getContent();
                    for (TransportBatch tb : tr.getTransportCfp().getTransportBatch()) {
                        jobs.add(new Object[]{tb, tr, m.getSender()});
                    }
                    nextJob();
                }
            }
        });
        // Configuration arrives on ENTITY_CONNECTION and movement responses on ENTITY_CONTROL, and
        // both reach handleTopic.
        gisShell.subscribeTopic("ENTITY_CONNECTION", this);
        gisShell.subscribeTopic("ENTITY_CONTROL", this);
    }

    public void handleTopic(String topic, Object content, String reason) {
        if ("ENTITY_CONNECTION".equalsIgnoreCase(topic) && content instanceof EntityDescriptor) {
            handleConfiguration((EntityDescriptor) content);
        } else if ("ENTITY_CONTROL".equalsIgnoreCase(topic) && "CONTROL_RESPONSE_STOPPED".equalsIgnoreCase(reason)
                && content instanceof String) {
            // The reported node becomes the position; the head waypoint is dropped only if it is
            // the node reached, otherwise move sends the same target again.
            actualNode = (String) content;
            if (!waypoints.isEmpty() && waypoints.getFirst().getLocationName().equals(actualNode)) waypoints.removeFirst();
            move();
        } else if ("ENTITY_CONTROL".equalsIgnoreCase(topic) && ("CONTROL_RESPONSE_FAILURE".equalsIgnoreCase(reason)
                || "CONTROL_RESPONSE_BAD_NODE".equalsIgnoreCase(reason)) && onLost != null) {
            // A failure ends the drive: the route and the arrival callback are dropped, and onLost
            // is cleared before it runs, so a callback that starts a new drive sets fresh
            // callbacks.
            waypoints.clear();
            onArrival = null;
            Runnable r = onLost;
            onLost = null;
            r.run();
        }
    }

    /**
     * Reads the start node and the map; a road is passable both ways, its time is length divided by
     * velocity and its price length times consumption / 100, divided by its quality.
     */
    public void handleConfiguration(EntityDescriptor ed) {
        actualNode = ed.confParamsString.get("ENTITY_START_NODE");
        double velocity = Double.parseDouble(ed.confParamsString.get("VEHICLE_VELOCITY"));
        double consumption = Double.parseDouble(ed.confParamsString.get("VEHICLE_CONSUMPTION"));
        AcrossMapNodes amn = (AcrossMapNodes) ed.typeDescriptor.userObjects.get("MAP_NODES");
        AcrossMapArcs ama = (AcrossMapArcs) ed.typeDescriptor.userObjects.get("MAP_ARCS");
        nodeNames.clear();
        for (Node n : amn.getNode()) nodeNames.add(n.getName());
        // Example: an arc 100 long of quality 2, with velocity 50 and consumption 8, gets time 100
        // / 50 = 2 and price 100 * 8 / 100 / 2 = 4; the same RoadInfo object fills both
        // directions.
        arcs = new RoadInfo[nodeNames.size()][nodeNames.size()];
        for (Arc a : ama.getArc()) {
            int from = nodeNames.indexOf(a.getFrom());
            int to = nodeNames.indexOf(a.getTo());
            RoadInfo ri = new RoadInfo(a.getLength() / velocity, a.getLength() * consumption / 100 / a.getQuality());
            arcs[from][to] = ri;
            arcs[to][from] = ri;
        }
        gui.refresh();
    }

    /**
     * Drives to the node, then runs onArrival; false when the node cannot be reached. onLost runs
     * when the simulation cannot move the driver on.
     */
    public boolean driveTo(String node, Runnable onArrival, Runnable onLost) {
        // Without a known position there is no route, and the drive is refused.
        Route route = actualNode == null ? null : new DijkstraPathfinding(nodeNames, arcs).planRoute(actualNode, node, 1, 0);
        if (route == null) return false;
        this.onArrival = onArrival;
        this.onLost = onLost;
        waypoints.clear();
        // When the driver is already at the node, the list stays empty, so move runs onArrival at
        // once.
        if (!node.equals(actualNode)) waypoints.addAll(route.getWaypoints());
        move();
        return true;
    }

    protected void move() {
        gui.refresh();
        if (!waypoints.isEmpty()) {
            gisShell.submitTopic("ENTITY_CONTROL", waypoints.getFirst().getLocationName(), "CONTROL_MOVE_TO");
        } else if (onArrival != null) {
            // Callbacks are cleared before running because the callback may start the next drive,
            // which sets new ones.
            Runnable r = onArrival;
            onArrival = null;
            onLost = null;
            r.run();
        }
    }

    /**
     * Starts the next batch unless one is being carried.
     */
    protected void nextJob() {
        // busy is set before driving, so requests that arrive meanwhile only queue.
        if (busy || jobs.isEmpty()) return;
        busy = true;
        Object[] job = jobs.removeFirst();
        final TransportBatch tb = (TransportBatch) job[0];
        final TransportRequest tr = (TransportRequest) job[1];
        final Address transporter = (Address) job[2];
        Runnable lost = new Runnable() {
            public void run() {
                finished(tb, tr, transporter, false);
            }
        };
        // At the start node the batch is requested from the start address with its positive count;
        // INFORM-DONE continues with loaded, while a result instead ends the job as lost.
        boolean started = driveTo(tb.getStart(), new Runnable() {
            public void run() {
                new RequestInitiatorTask(DriverAgent.this, tb.getStartAddress(), toBatch(tb, tb.getCount())) {
                    protected void informDone() {
                        loaded(tb, tr, transporter);
                    }

                    protected void informResult(Object result) {
                        finished(tb, tr, transporter, false);
                    }
                };
            }
        }, lost);
        // An unreachable start node loses the batch at once.
        if (!started) finished(tb, tr, transporter, false);
    }

    private void loaded(final TransportBatch tb, final TransportRequest tr, final Address transporter) {
        // Example: carrying 80 and picking up 40 makes load 120, which is reported as LOAD_STATUS
        // 100 because the status is capped at 100.
        load += tb.getCount();
        gisShell.submitTopic("BATCH_LOADED_ON_DRIVER", toBatch(tb, tb.getCount()));
        gisShell.submitTopic("LOAD_STATUS", Long.toString(Math.min(100, load)));
        boolean started = driveTo(tb.getTarget(), new Runnable() {
            public void run() {
                // Delivery sends the negated count to the target address; the load is taken back
                // whether delivery succeeds or not, before finished reports the outcome.
                new RequestInitiatorTask(DriverAgent.this, tb.getTargetAddress(), toBatch(tb, -tb.getCount())) {
                    protected void informDone() {
                        unloaded(tb);
                        finished(tb, tr, transporter, true);
                    }

                    protected void informResult(Object result) {
                        unloaded(tb);
                        finished(tb, tr, transporter, false);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                unloaded(tb);
                finished(tb, tr, transporter, false);
            }
        });
        // An unreachable target also takes the load back and loses the batch.
        if (!started) {
            unloaded(tb);
            finished(tb, tr, transporter, false);
        }
    }

    private void unloaded(TransportBatch tb) {
        load -= tb.getCount();
        gisShell.submitTopic("BATCH_LOADED_FROM_DRIVER", toBatch(tb, tb.getCount()));
        gisShell.submitTopic("LOAD_STATUS", Long.toString(Math.min(100, load)));
    }

    /**
     * Reports the batch delivered or lost, then takes the next one.
     */
    private void finished(TransportBatch tb, TransportRequest tr, Address transporter, boolean done) {
        // The request id serves as the coalition id in the reason of every report.
        String id = tr.getTransportCfp().getRequestid();
        Object content = toBatch(tb, tb.getCount());
        // A lost batch is reported as a one-batch RequestList that carries the original request
        // id, request time and target.
        if (!done) {
            RequestList rl = new RequestList();
            rl.setRequestid(id);
            rl.setRequestTime(tr.getTransportCfp().getRequestTime());
            rl.setDeliveryLocation(tb.getTarget());
            rl.setDeliveryAddress(tb.getTargetAddress());
            rl.getBatch().add(toBatch(tb, tb.getCount()));
            content = rl;
        }
        report(done ? "INFORM-DONE" : "FAILURE", "REQUEST", transporter, content, id);
        // The team leader is told too, with just the batch, unless there is none or it is the
        // transporter itself.
        if (tr.getTeamLeader() != null && !tr.getTeamLeader().equals(transporter)) {
            report(done ? "INFORM-DONE" : "FAILURE", "INFORM", tr.getTeamLeader(), toBatch(tb, tb.getCount()), id);
        }
        // Clearing busy before nextJob lets the next queued batch start in the same call.
        busy = false;
        nextJob();
    }

    private void report(String performative, String protocol, Address to, Object content, String coalitionId) {
        Message m = Message.newInstance(performative, getAddress(), to);
        m.setProtocol(protocol);
        m.setContent(content);
        m.setReason(coalitionId);
        // A conversation id is the agent address plus '#report' and an increasing count; for
        // example, the third report ends with #report3.
        m.setConversationID(getAddress() + "#report" + (++messageCount));
        try {
            sendMessage(m);
        } catch (InvisibleContainerException e) {
            // A report that cannot be delivered is only logged, and the job still counts as
            // finished.
            logWarning("Cannot report to " + to + ": " + e.getMessage());
        }
    }

    private static Batch toBatch(TransportBatch tb, long count) {
        Batch b = new Batch();
        b.setBatchid(tb.getBatchid());
        b.setComodityName(tb.getComodityName());
        b.setCount(count);
        b.setDeliveryTime(tb.getTargetTime());
        return b;
    }

    public LinkedList getWaypoints() {
        return waypoints;
    }

    public String getActualNode() {
        return actualNode;
    }

    public LinkedList getNodeNames() {
        return nodeNames;
    }

    public RoadInfo[][] getArcs() {
        return arcs;
    }

    /**
     * A manual drive from the window: the text names the nodes to visit in Waypoint elements.
     */
    public void sendRequest(String xmlText) {
        final LinkedList<String> targets = new LinkedList<String>();
        // The trimmed text of every Waypoint element is a target, in document order; for example,
        // <Waypoint> B </Waypoint><Waypoint>C</Waypoint> gives B, then C.
        Matcher m = Pattern.compile("<Waypoint>\\s*(.*?)\\s*</Waypoint>").matcher(xmlText);
        while (m.find()) targets.add(m.group(1));
        addEvent(new Runnable() {
            public void run() {
                // The runnable passes itself as onArrival, so each arrival drives to the next
                // target; nothing happens while a batch is carried or once the targets run out, an
                // unreachable target ends the chain, and there is no onLost.
                if (!busy && !targets.isEmpty()) driveTo(targets.removeFirst(), this, null);
            }
        });
    }
}
