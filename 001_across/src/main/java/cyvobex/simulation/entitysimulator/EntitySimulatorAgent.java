/*
 * Runs the server-side entity simulation. It reacts to GIS topics for configuration, entity login
 * and logout, crashes, flight-plan viewers, speed and pauses, and it keeps one EntityBehaviour,
 * loaded by class name, for each logged entity that is not linked to another. updatePositions asks
 * every behaviour for its new state, writes the poses into a ring of EntitiesPositionInfo frames,
 * and publishes the frame as POSITION_UPDATE together with simulation time topics. A linked entity
 * has no behaviour of its own: it copies the pose of the entity it follows and shares that
 * entity's command routing and stored responses. The topic handlers and updatePositions are
 * synchronized on the agent, and the CONFIGURATION reply requested at the end of init allocates
 * the frames, so it must arrive before any entity logs in.
 */
package cyvobex.simulation.entitysimulator;

import lormero.container.agent.Agent;
import lormero.container.transport.Address;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListener;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;
import lormero.visio3D.PlanUpdate;

import cyvobex.simulation.global.EntitiesPositionInfo;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.Configuration;
import cyvobex.simulation.utils.Tables;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.SwingUtilities;

public class EntitySimulatorAgent extends Agent implements GISTopicServerListener {

    /**
     * Object representing connection to the GIS Service on the master
     */
    GISServerService.Shell gisShell;

    /**
     * Simulator GUI
     */
    private EntitySimulatorGUI gui;

    /**
     * Configuration record describing simulation environment
     */
    Configuration configuration;

    /**
     * Number of subscribers for flight plan details
     */
    private int detailedFlightPlanSubscribers = 0;

    /**
     * Simulation thread - updates simulation state
     */
    EntitySimulatorThread updateThread;

    /**
     * History of calculated entity positionns
     */
    private EntitiesPositionInfo[] entPosInfo;
    /**
     * Frame most recently published as POSITION_UPDATE, which is replayed for
     * POSITION_UPDATE_REQUEST; it is null until the first publication.
     */
    private EntitiesPositionInfo lastPosInfo;
    /**
     * Number of frames in the ring; entPosFrame advances modulo this value, so with 10 frames
     * index 9 is followed by 0.
     */
    private int entPosSize = 10;
    /**
     * Index of the frame that is current, either being written by a step or last completed.
     */
    private int entPosFrame = 0;

    /**
     * Simulation behaviours
     */
    private LinkedHashMap<String, EntityBehaviour> entitiesBehaviours = new LinkedHashMap<>();

    /**
     * Currently logged entities
     */
    private HashMap<String, EntityRecord> loggedEntities = new HashMap<>();

    /**
     * Linked entities
     */
    private HashMap<String, LinkedHashSet<EntityRecord>> linkedEntities = new HashMap<>();

    /**
     * All receivers of the commands and for every receiver of row command - behaviour that records commands
     */
    private HashMap<String, EntityBehaviour> commandReceivers = new HashMap<>();

    /**
     * Maximum number of remembered command responses
     */
    private final static int MAX_HISTORY_LENGTH = 10;

    /**
     * Remembered responses
     */
    private HashMap<String, LinkedList<Object[]>> responseHistory = new HashMap<>();

    /**
     * Last calculated simulation time
     */
    private long lastSimulationTimestamp = 0;

    /**
     * Last simulation time that has been distributed as whole seconds
     */
    private long lastSimulationTimeUpdate1Second = -1;

    /**
     * Log file for crashes
     */
    private DataOutputStream crashLogFile;

    /**
     * Number of subscribers for detailed flight plans of each entity
     */
    private HashMap<String, Integer> sendDetailedFlightPlans = new HashMap<>();

    /**
     * Entities that were already destroyed
     */
    private HashSet<String> entityDestroyed = new HashSet<>();

    /**
     * Entities that were already sent outside the world
     */
    private HashSet<String> entityOutOfWorld = new HashSet<>();

    /**
     * Texts that denotes different simulation speeds
     */
    String[] texts = {"1/10 x", "1/9 x", "1/8 x", "1/7 x", "1/6 x", "1/5 x",
        "1/4 x", "1/3 x", "1/2 x",
        "normal",
        "2 x", "3 x", "4 x", "5 x", "6 x", "7 x", "8 x", "9 x", "10 x"};

    /**
     * Speed code used before the simulation was paused, restored on resume
     */
    private int speedCodeBeforePause = 4096;

    /**
     * If true, simulation was stopped for initialisation
     */
    private boolean paused = false;

    /**
     * Containers that asked for pause in the simulation - modify configuration or plan
     */
    private HashSet<String> editingPause = new HashSet<>();

    /**
     * If true, fast simulation phase is active
     */
    private boolean fastMode = false;

    /**
     * Current string representing current timestamp
     */
    private String curTimeInString = "0";

    /**
     *
     * @param m Incoming message
     */
    protected void handleIncomingMessage(Message m) {
        // Plain messages play no part in this agent's protocol; each one is logged and then
        // released.
        logSevere("Unexpected incoming message: " + m);
        m.release();
    }

    /**
     * Starts simulation engine
     *
     * @param ai        agent info
     * @param initState initial state
     */
    public void init(AgentInfo ai, int initState) {
        setThreadPersistency(true);
        // Runs one step above normal priority: NORM_PRIORITY is 5, so the thread gets 6, capped at
        // MAX_PRIORITY.
        Thread.currentThread().setPriority(Math.min(Thread.NORM_PRIORITY + 1, Thread.MAX_PRIORITY));

        // The master GIS service exists only on the server container; without it the agent stops
        // before it creates the GUI, the log or the thread.
        gisShell = (GISServerService.Shell) getContainer().getServiceManager()
                .getService(this, "gis/master");
        if (gisShell == null) {
            logSevere("Agent can run only on the server conatiner.");
            stop();
            return;
        }
        try {
            // The GUI is built synchronously on the Swing event thread. If that fails, gui stays
            // null, every GUI update in this class checks for null, and the simulation runs
            // without a window.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        gui = new EntitySimulatorGUI(EntitySimulatorAgent.this);
                    } catch (Exception ex) {
                        logWarning("Cannot create GUI due to: " + ex);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Tables.initTables(3600, 3600);
        try {
            // FileOutputStream without append truncates an existing crash.log. If opening fails,
            // crashLogFile stays null, logCrashMsg does nothing and the SIMULATION_STARTED
            // listener below is never registered.
            crashLogFile = new DataOutputStream(new FileOutputStream(new File("crash.log")));
            logCrashMsg("============================================\nCrash logger started:\n");
        } catch (IOException ex) {
            logSevere("Cannot open crash.log file for writing: " + ex.toString());
        }
        // START THE SIMULATION
        updateThread = new EntitySimulatorThread(EntitySimulatorAgent.this);

        // configuration stays null until the CONFIGURATION reply addressed to this agent arrives;
        // the ENTITY_LOGGED branch uses both it and entPosInfo.
        configuration = null;
        // Each topic subscribed here is dispatched by name inside handleTopic.
        gisShell.subscribeTopic("CONFIGURATION", this);
        gisShell.subscribeTopic("ENTITY_CONTROL", this);
        gisShell.subscribeTopic("ENTITY_LOGGED", this);
        gisShell.subscribeTopic("ENTITY_LOGOUT", this);
        gisShell.subscribeTopic("ENTITY_CRASH", this);
        gisShell.subscribeTopic("VISIO_SEND_FLIGHT_PLAN_START", this);
        gisShell.subscribeTopic("VISIO_SEND_FLIGHT_PLAN_STOP", this);
        gisShell.subscribeTopic("VISIO_RESEND_FLIGHT_PLAN", this);
        gisShell.subscribeTopic("VISIO_SET_SIMULATION_SPEED", this);
        gisShell.subscribeTopic("SET_SIMULATION_SPEED", this);
        gisShell.subscribeTopic("VISIO_RESET_SIMULATION_SPEED_REQUEST", this);
        gisShell.subscribeTopic("FAST_SIMULATION_PHASE", this);
        gisShell.subscribeTopic("FLIGHT_PLAN_UPDATE", this);
        gisShell.subscribeTopic("ENTITY_CREATION_PAUSE_SIMULATION", this);
        gisShell.subscribeTopic("EDITING_PAUSE", this);
        gisShell.subscribeTopic("SIMULATION_TIME_UPDATE_REQUEST", this);
        gisShell.subscribeTopic("POSITION_UPDATE_REQUEST", this);

        if (crashLogFile != null) {
            gisShell.subscribeTopic("SIMULATION_STARTED", new GISTopicServerListenerWithoutLogin() {

                public void handleTopic(String topic, Object content, String reason, String remoteClientName,
                        Address remoteAddress) {

                    // Boolean.parseBoolean gives true only for "true" in any case; any other
                    // content, including null, writes the FINISHED marker.
                    boolean started = Boolean.parseBoolean((String) content);
                    if (crashLogFile != null) {
                        try {
                            if (started) {
                                crashLogFile.writeBytes("============ SIMULATION STARTED ============\n");
                            } else {
                                crashLogFile.writeBytes("============ SIMULATION FINISHED ===========\n");
                            }
                            crashLogFile.flush();
                        } catch (IOException e) {
                            //Nothing to do
                        }
                    }
                }

                public void addEvent(Runnable e) {
                    EntitySimulatorAgent.this.addEvent(e);
                }
            });
        }

        // Passes this agent's name along with the request; the CONFIGURATION branch of handleTopic
        // only accepts content whose reason equals getName().
        gisShell.sendTopicToLocal("CONFIGURATION_REQUEST", null, getName());
    }

    /**
     * Writes a message to the crash log
     */
    private void logCrashMsg(String msg) {
        // Each message is flushed at once, so the log holds everything written so far even if the
        // process ends abruptly.
        if (crashLogFile != null) {
            try {
                crashLogFile.writeBytes(msg + "\n");
                crashLogFile.flush();
            } catch (IOException ex) {
                logSevere("Problem during writing to the log: " + ex.toString());
            }
        }
    }

    /**
     * Requests destruction of specified entity
     */
    private void destroyEntity(String entityName) {
        // This only publishes the request locally; the simulator state for the entity is cleared
        // only when ENTITY_LOGOUT for it arrives.
        gisShell.sendTopicToLocal("DESTROY_ENTITY", entityName);
    }

    /**
     * Sends plan update through GIS Service
     * @param entityName Owner of the plan
     * @param entityBehaviour Behaviour that changed the state
     * @param removeOld Were old points removed?
     */
    private void distributePlanUpdate(String entityName, EntityBehaviour entityBehaviour, boolean removeOld) {
        // The plan update is built only when someone listens. Per-entity viewers registered
        // through VISIO_SEND_FLIGHT_PLAN_START get VISIO_FLIGHT_PLAN_UPDATE, local
        // FLIGHT_PLAN_UPDATE subscribers get FLIGHT_PLAN_UPDATE, and both can receive the same
        // PlanUpdate object.
        boolean needsDetailed = sendDetailedFlightPlans.containsKey(entityName);
        if (needsDetailed || detailedFlightPlanSubscribers > 0) {
            PlanUpdate pu = entityBehaviour.getPlanUpdate(removeOld);
            // A null update means the behaviour has nothing to report, and nothing is sent on
            // either topic.
            if (pu != null) {
                if (needsDetailed) {
                    gisShell.sendTopicToLocal("VISIO_FLIGHT_PLAN_UPDATE", pu);
                }
                if (detailedFlightPlanSubscribers > 0) {
                    gisShell.sendTopicToLocal("FLIGHT_PLAN_UPDATE", pu);
                }
            }
        }
    }

    /**
     * Handle remote container login to remembered topic
     */
    public synchronized void handleLoginTopic(String topic, String remoteContainerName, Address remoteContainerAddress) {
        // Only local subscriptions (null container name) to FLIGHT_PLAN_UPDATE are counted;
        // distributePlanUpdate uses the count to decide whether plans go out on that topic.
        if (topic.equals("FLIGHT_PLAN_UPDATE") && (remoteContainerName == null)) {
            detailedFlightPlanSubscribers++;
        } else if (topic.equals("ENTITY_CONTROL") && (remoteContainerName != null)) {
            //Send all previous command responses 
            EntityRecord er = loggedEntities.get(remoteContainerName);
            // A container that logs in to ENTITY_CONTROL is sent the stored responses of the
            // behaviour that serves it: its own, or, for a linked entity, those of the entity it
            // follows. A container unknown to loggedEntities gets nothing.
            if (er != null) {
                String behaviourOwner = er.containerName;
                if (er.linkedToContainerName != null) {
                    behaviourOwner = er.linkedToContainerName;
                }
                LinkedList<Object[]> history = responseHistory.get(behaviourOwner);
                if (history != null) {
                    // Each element is a {content, reason} pair, replayed oldest first in the order
                    // sendControlResponse stored them.
                    for (Object[] elem : history) {
                        gisShell.sendTopic(remoteContainerName, "ENTITY_CONTROL", elem[0], (String) elem[1]);
                    }
                }
            }
        }
    }

    /**
     * Handle remote container logout from remembered topic
     */
    public synchronized void handleLogoutTopic(String topic, String remoteContainerName) {
        if (topic.equals("FLIGHT_PLAN_UPDATE") && (remoteContainerName == null)) {
            // Mirrors the increment in handleLoginTopic, so the count returns to zero once every
            // local subscriber has left.
            detailedFlightPlanSubscribers--;
        }
    }

    /**
     * Handle topics to which agent subscribed
     * @param topic
     * @param content 
     * @param reason
     * @param remoteContainerName
     * @param remoteClientAddress
     */
    public synchronized void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {

        if (topic.equals("SIMULATION_TIME_UPDATE_REQUEST")){
            // Answers with the last stepped clock in milliseconds as a string, which is "0" before
            // the first step.
            gisShell.broadcastTopic("SIMULATION_TIME_UPDATE", curTimeInString);
            return;
        }else if (topic.equals("FLIGHT_PLAN_UPDATE")) {
            // The content of incoming FLIGHT_PLAN_UPDATE is not used; the count of local
            // subscribers is kept in handleLoginTopic and handleLogoutTopic instead.
            return;
        } else if (topic.equals("ENTITY_CONTROL") && (remoteContainerName != null)) {
            // Commands are routed by sender. A linked entity's container maps to the behaviour of
            // the entity it follows, so both containers control the same simulation.
            EntityBehaviour eb = commandReceivers.get(remoteContainerName);
            if (eb != null) {

                eb.control(content, reason);
            } else {
                logSevere("No such entity is logged: " + remoteContainerName);
            }
            return;
        } else if (topic.equals("ENTITY_LOGGED") && (remoteContainerName == null)) {
            // The record's indexToSlotArray selects this entity's slot in every per-frame array.
            EntityRecord er = (EntityRecord) content;
            loggedEntities.put(er.containerName, er);

            //BACKUP OLD STATE
            boolean updated = false;
            // No simulation step happens here. The current frame is copied into the next ring
            // slot, so every other entity keeps its last pose, and then the newcomer is written on
            // top. This relies on CONFIGURATION having already allocated entPosInfo.
            int newPosFrame = (entPosFrame + 1) % entPosSize;


            //Backup old table (for later on copying states of new entities)
            int slots = entPosInfo[newPosFrame].visioId.length;
            // The copied frame keeps the previous timestamp because no simulation time has passed.
            entPosInfo[newPosFrame].simulationTimestamp = entPosInfo[entPosFrame].simulationTimestamp;
            System.arraycopy(entPosInfo[entPosFrame].pitch, 0,
                    entPosInfo[newPosFrame].pitch, 0, slots);
            System.arraycopy(entPosInfo[entPosFrame].roll, 0,
                    entPosInfo[newPosFrame].roll, 0, slots);
            System.arraycopy(entPosInfo[entPosFrame].yaw, 0,
                    entPosInfo[newPosFrame].yaw, 0, slots);
            System.arraycopy(entPosInfo[entPosFrame].x, 0,
                    entPosInfo[newPosFrame].x, 0, slots);
            System.arraycopy(entPosInfo[entPosFrame].y, 0,
                    entPosInfo[newPosFrame].y, 0, slots);
            System.arraycopy(entPosInfo[entPosFrame].z, 0,
                    entPosInfo[newPosFrame].z, 0, slots);
            System.arraycopy(entPosInfo[entPosFrame].visioId, 0,
                    entPosInfo[newPosFrame].visioId, 0, slots);
            // userState rows are separate arrays, so each row is copied on its own. Copying only
            // the outer array would make the two frames share the same rows.
            for (int i = 0; i < slots; i++) {
                System.arraycopy(entPosInfo[entPosFrame].userState[i], 0,
                        entPosInfo[newPosFrame].userState[i], 0,
                        entPosInfo[entPosFrame].userState[i].length);
            }
            // From this point the copied frame is current, also for the next updatePositions call.
            entPosFrame = newPosFrame;

            //UPDATE THE STATE
            if (er.linkedToContainerName == null) {
                try {
                    // The behaviour class is named by the entity's type descriptor and is created
                    // through its no-argument constructor. Any failure in loading, init or the
                    // first state update lands in the catch below, which requests destruction of
                    // the entity.
                    EntityBehaviour behaviour = (EntityBehaviour) getClassLoader().loadClass(er.entityDescriptor.typeDescriptor.simulationClass).newInstance();
                    entitiesBehaviours.put(er.containerName, behaviour);
                    commandReceivers.put(er.containerName, behaviour);
                    // Entities linked to this one may have logged in first; they are now routed to
                    // its new behaviour.
                    LinkedHashSet<EntityRecord> linkedWith = linkedEntities.get(er.containerName);
                    if (linkedWith != null) {
                        for (EntityRecord elem : linkedWith) {
                            commandReceivers.put(elem.containerName, behaviour);
                        }
                    }
                    // The ControlLink lets the behaviour call back into the agent. Its methods
                    // that touch the shared maps lock the agent, which is the same lock that
                    // handleTopic and updatePositions hold.
                    behaviour.init(new ControlLink() {

                        public GISServerService.Shell getGISShell() {
                            // Looks up the master GIS shell again on every call rather than
                            // returning the gisShell field.
                            return (GISServerService.Shell) getContainer().getServiceManager()
                                    .getService(EntitySimulatorAgent.this, "gis/master");
                        }

                        public void sendControlResponse(Object content, String reason) {
                            // Linked entities are looked up at send time, so containers linked
                            // after the behaviour started also receive its responses.
                            synchronized (EntitySimulatorAgent.this) {
                                //Sends command response
                                gisShell.sendTopic(er.containerName, "ENTITY_CONTROL", content, reason);

                                //Send response to linked entities
                                LinkedHashSet<EntityRecord> linkedWith = linkedEntities.get(er.containerName);
                                if (linkedWith != null) {
                                    for (EntityRecord elem : linkedWith) {
                                        gisShell.sendTopic(elem.containerName, "ENTITY_CONTROL", content, reason);
                                    }
                                }

                                //Remember returned value (so that it can be re-sent to containers logging in later)
                                LinkedList<Object[]> history = responseHistory.get(er.containerName);
                                if (history == null) {
                                    history = new LinkedList<Object[]>();
                                    responseHistory.put(er.containerName, history);
                                }
                                // The history holds at most MAX_HISTORY_LENGTH pairs: with 10
                                // already stored, the oldest is dropped before the 11th is
                                // appended.
                                if (history.size() == MAX_HISTORY_LENGTH) {
                                    history.removeFirst();
                                }
                                history.addLast(new Object[]{content, reason});
                            }
                        }

                        public void destroyEntity() {
                            synchronized (EntitySimulatorAgent.this) {
                                // Repeated destruction requests for one entity publish
                                // DESTROY_ENTITY only once, until ENTITY_LOGOUT clears the mark.
                                if (!entityDestroyed.contains(er.containerName)) {
                                    entityDestroyed.add(er.containerName);
                                    EntitySimulatorAgent.this.destroyEntity(er.containerName);
                                }
                            }
                        }

                        public void redistributePlanUpdate() {
                            //TODO - add support for linked entities (unusual)
                            EntitySimulatorAgent.this.distributePlanUpdate(er.containerName, behaviour, true);
                        }

                        public void redistributePlanUpdateDifferental() {
                            //TODO - add support for linked entities (unusual)
                            EntitySimulatorAgent.this.distributePlanUpdate(er.containerName, behaviour, false);
                        }

                        public void addEvent(Runnable event) {
                            EntitySimulatorAgent.this.addEvent(event);
                        }

                        public void entityOutOfWorld() {
                            synchronized (EntitySimulatorAgent.this) {
                                // ENTITY_OUT_OF_WORLD is published at most once per login, with
                                // the same marking scheme as destroyEntity.
                                if (!entityOutOfWorld.contains(er.containerName)) {
                                    entityOutOfWorld.add(er.containerName);
                                    gisShell.sendTopicToLocal("ENTITY_OUT_OF_WORLD", er.containerName);
                                }
                            }
                        }
                    }, er, configuration.getWorldDimension());
                    // A step with zero elapsed time at the last simulation clock gives the new
                    // entity a pose at once, so it appears without waiting for the next regular
                    // update.
                    EntityState es = behaviour.updateEntityState(0, lastSimulationTimestamp);
                    if (es != null) {
                        updated = true;
                        int index = er.indexToSlotArray;
                        entPosInfo[entPosFrame].x[index] = es.position.x;
                        entPosInfo[entPosFrame].y[index] = es.position.y;
                        entPosInfo[entPosFrame].z[index] = es.position.z;
                        // Behaviours report angles in radians while frames hold degrees, so for
                        // example PI/2 becomes 90.
                        entPosInfo[entPosFrame].pitch[index] = (es.pitch * 180.) / Math.PI;
                        entPosInfo[entPosFrame].roll[index] = (es.roll * 180.) / Math.PI;
                        entPosInfo[entPosFrame].yaw[index] = (es.yaw * 180.) / Math.PI;
                        entPosInfo[entPosFrame].visioId[index] = er.visioID;
                        // Behaviour values beyond the configured count are dropped and missing
                        // ones become NaN: with 2 values given and 4 configured, indices 2 and 3
                        // are NaN.
                        int givenLength = es.userState.length;
                        int configuredLength = entPosInfo[entPosFrame].userState[index].length;
                        System.arraycopy(es.userState, 0, entPosInfo[entPosFrame].userState[index], 0, Math.min(givenLength, configuredLength));

                        for (int i = givenLength; i < configuredLength; i++) {
                            entPosInfo[entPosFrame].userState[index][i] = Double.NaN;
                        }
                        // Linked entities that logged in before this one take over its pose and
                        // its visioID, and all of their user state values are NaN.
                        if (linkedWith != null) {
                            for (EntityRecord elem : linkedWith) {
                                int index2 = elem.indexToSlotArray;
                                entPosInfo[entPosFrame].x[index2] = es.position.x;
                                entPosInfo[entPosFrame].y[index2] = es.position.y;
                                entPosInfo[entPosFrame].z[index2] = es.position.z;
                                entPosInfo[entPosFrame].pitch[index2] = (es.pitch * 180.) / Math.PI;
                                entPosInfo[entPosFrame].roll[index2] = (es.roll * 180.) / Math.PI;
                                entPosInfo[entPosFrame].yaw[index2] = (es.yaw * 180.) / Math.PI;
                                entPosInfo[entPosFrame].visioId[index2] = er.visioID;
                                Arrays.fill(entPosInfo[entPosFrame].userState[index2], Double.NaN);
                            }
                        }
                    }
                } catch (Exception ex) {
                    logWarning("Problem during starting simulation behaviour for entity: " + er.containerName + " due to:\n"
                            + ex.toString());
                    // Destruction is requested directly here, without setting the entityDestroyed
                    // mark.
                    destroyEntity(er.containerName);
                }
            } else {
                // A linked entity has no behaviour of its own. It joins the set of the entity it
                // follows, and that set is created on first use even if the followed entity has
                // not logged in yet.
                String linkedTo = er.linkedToContainerName;
                LinkedHashSet<EntityRecord> linkedWith = linkedEntities.get(linkedTo);
                if (linkedWith == null) {
                    linkedWith = new LinkedHashSet<EntityRecord>();
                    linkedEntities.put(linkedTo, linkedWith);
                }
                linkedWith.add(er);

                // If the followed entity has no behaviour yet, this routing is added later, when
                // that entity logs in.
                EntityBehaviour eb = entitiesBehaviours.get(linkedTo);
                if (eb != null) {
                    commandReceivers.put(er.containerName, eb);
                }

                //Send all previous command responses 
                LinkedList<Object[]> history = responseHistory.get(linkedTo);
                if (history != null) {
                    for (Object[] elem : history) {
                        gisShell.sendTopic(er.containerName, "ENTITY_CONTROL", elem[0], (String) elem[1]);
                    }
                }
                EntityRecord linkedToER = loggedEntities.get(linkedTo);
                // If the followed entity is logged in, the linked slot copies its pose from the
                // frame just copied. Otherwise nothing is published for this login, and the slot
                // is filled by later steps.
                if (linkedToER != null) {
                    updated = true;
                    int index = er.indexToSlotArray;
                    int index2 = linkedToER.indexToSlotArray;
                    entPosInfo[entPosFrame].x[index] = entPosInfo[entPosFrame].x[index2];
                    entPosInfo[entPosFrame].y[index] = entPosInfo[entPosFrame].y[index2];
                    entPosInfo[entPosFrame].z[index] = entPosInfo[entPosFrame].z[index2];
                    entPosInfo[entPosFrame].pitch[index] = entPosInfo[entPosFrame].pitch[index2];
                    entPosInfo[entPosFrame].roll[index] = entPosInfo[entPosFrame].roll[index2];
                    entPosInfo[entPosFrame].yaw[index] = entPosInfo[entPosFrame].yaw[index2];
                    entPosInfo[entPosFrame].visioId[index] = entPosInfo[entPosFrame].visioId[index2];
                    Arrays.fill(entPosInfo[entPosFrame].userState[index], Double.NaN);
                }
            }

            // A frame is published only when a slot actually changed; lastPosInfo then points at
            // it for POSITION_UPDATE_REQUEST.
            if (updated) {
                //Broadcast it to THIS SAME CONTAINER ...
                gisShell.sendTopicToLocal("POSITION_UPDATE", entPosInfo[entPosFrame]);
                lastPosInfo = entPosInfo[entPosFrame];
            }
            return;
        } else if (topic.equals("ENTITY_LOGOUT") && (remoteContainerName == null)) {
            //Dispose entity simulation
            EntityRecord er = (EntityRecord) content;
            // The one-shot marks are cleared, so an entity that logs in again under the same name
            // can again be destroyed or sent out of the world.
            entityOutOfWorld.remove(er.containerName);
            entityDestroyed.remove(er.containerName);

            EntityBehaviour eb = entitiesBehaviours.get(er.containerName);
            // Only an entity with its own behaviour disposes it. Its linked entities lose their
            // command routing but stay in linkedEntities, so they are routed to the new behaviour
            // if the same name logs in again.
            if (eb != null) {
                eb.dispose();
                entitiesBehaviours.remove(er.containerName);
                commandReceivers.remove(er.containerName);

                //Unlink all command receivers
                LinkedHashSet<EntityRecord> linkedWith = linkedEntities.get(er.containerName);
                if (linkedWith != null) {
                    for (EntityRecord elem : linkedWith) {
                        commandReceivers.remove(elem.containerName);
                    }
                }
                // Stored responses are dropped together with the behaviour, so nothing from it is
                // replayed to later logins.
                responseHistory.remove(er.containerName);
            }
            // A linked entity leaves the set of the entity it follows, with its command routing,
            // and an emptied set is dropped.
            if (er.linkedToContainerName != null) {
                commandReceivers.remove(er.containerName);
                LinkedHashSet<EntityRecord> linkedWith = linkedEntities.get(er.linkedToContainerName);
                if (linkedWith != null) {
                    linkedWith.remove(er);
                    if (linkedWith.size() == 0) {
                        linkedEntities.remove(er.linkedToContainerName);
                    }
                }
            }
            loggedEntities.remove(er.containerName);
            // Per-entity flight plan viewers end with the entity, which stops
            // VISIO_FLIGHT_PLAN_UPDATE for that name.
            sendDetailedFlightPlans.remove(er.containerName);
            return;
        } else if (topic.equals("ENTITY_CRASH") && (remoteContainerName == null)) {
            //Crash of "reason" with "content" is the same as crash of "content" with "reason"
            //so only one ordering of the pair is processed
            if (((String) content).compareTo(reason) > 0) {
                return;
            }
            // Example: content "A" with reason "B" passes because compareTo is negative, the pair
            // "B"/"A" is dropped, and equal names pass.
            logCrashMsg("Entity " + content + " has crashed with " + reason);
            EntityRecord er1 = loggedEntities.get((String) content);
            EntityRecord er2 = loggedEntities.get(reason);
            EntityBehaviour eb1 = entitiesBehaviours.get((String) content);
            EntityBehaviour eb2 = entitiesBehaviours.get(reason);
            // Each side is told about the other's behaviour, which is null when that entity has no
            // behaviour here, such as a linked entity.
            if (eb1 != null) {
                eb1.entityCrashed(eb2, lastSimulationTimestamp);
            }
            if (eb2 != null) {
                eb2.entityCrashed(eb1, lastSimulationTimestamp);
            }
            return;
        } else if (topic.equals("VISIO_SEND_FLIGHT_PLAN_START") && (remoteContainerName == null)) {
            String entityName = (String) content;
            EntityBehaviour behaviour = entitiesBehaviours.get(entityName);
            if (behaviour == null) {
                logSevere("Non existing entity: " + content);
                return;
            }
            // Counts viewers for each entity: the first START stores 1 and each further START adds
            // one. A full plan is sent right away, so the new viewer starts with the complete
            // plan.
            int s = 1;
            Integer subsribers;
            if ((subsribers = sendDetailedFlightPlans.get(entityName)) != null) {
                s = subsribers;
                s++;
            }
            sendDetailedFlightPlans.put(entityName, s);
            distributePlanUpdate(entityName, behaviour, true);
            return;
        } else if (topic.equals("VISIO_SEND_FLIGHT_PLAN_STOP") && (remoteContainerName == null)) {
            String entityName = (String) content;
            Integer subscribers;
            // A STOP for an entity without a count is ignored, and the entry is removed when the
            // count reaches zero.
            if ((subscribers = sendDetailedFlightPlans.get(entityName)) != null) {
                int s = subscribers;
                if (--s == 0) {
                    sendDetailedFlightPlans.remove(entityName);
                } else {
                    sendDetailedFlightPlans.put(entityName, s);
                }
            }
            return;
        } else if (((topic.equals("VISIO_SET_SIMULATION_SPEED") && (remoteContainerName == null)) || (topic.equals("SET_SIMULATION_SPEED")))) {
            // Speed codes use 4096 for normal speed. A value that does not parse, including null,
            // falls back to normal.
            int speed = 1024 * 4;
            try {
                speed = Integer.parseInt((String) content);
            } catch (NumberFormatException e) {
                //Nothing to do
            }

            updateThread.setSpeedCode(speed);
            updateGUI();
            // The code is read back from the thread after setting it, and the same string goes to
            // local viewers and to all containers.
            String speedString = Integer.toString(updateThread.getSpeedCode());
            gisShell.sendTopicToLocal("VISIO_RESET_SIMULATION_SPEED", speedString);
            gisShell.broadcastTopic("SIMULATION_SPEED_CHANGED", speedString);
            return;
        } else if (topic.equals("ENTITY_CREATION_PAUSE_SIMULATION") && (remoteContainerName == null)) {
            try {
                // Boolean.valueOf turns anything other than "true" in any case into false, which
                // ends the entity-creation pause.
                final boolean pause = Boolean.valueOf((String) content);
                paused = pause;
                // The thread stays paused while either the entity-creation pause or any editing
                // pause is active.
                updateThread.setPaused(paused || !editingPause.isEmpty());
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (gui == null) {
                            return;
                        }
                        if (pause) {
                            // While editing pauses are active, the GUI is left in the state the
                            // EDITING_PAUSE handler gave it.
                            if (editingPause.isEmpty()) {
                                gui.currentTime.setText("Waiting for entities");
                                gui.pauseButton.setEnabled(false);
                                gui.jSlider1.setEnabled(false);
                            }
                        } else {
                            if (editingPause.isEmpty() && !fastMode) {
                                updateGUI();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                //Incorrect message received - ignore it
            }
            return;
        } else if (topic.equals("EDITING_PAUSE") && (remoteContainerName == null)) {
            try {
                final boolean pause = Boolean.valueOf((String) content);
                // reason names the requester. Pauses from different requesters stack, a repeated
                // request from the same requester counts once, and stepping resumes only when the
                // last one is removed.
                boolean oldState = !editingPause.isEmpty();
                if (pause) {
                    editingPause.add(reason);
                } else {
                    editingPause.remove(reason);
                }
                boolean newState = !editingPause.isEmpty();
                updateThread.setPaused(paused || newState);
                if (oldState != newState) { //Do not update if state has not changed
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            if (gui == null) {
                                return;
                            }
                            if (pause) {
                                gui.currentTime.setText("Edit pause");
                                gui.pauseButton.setEnabled(false);
                                gui.jSlider1.setEnabled(false);
                            } else {
                                // When the last edit pause ends during an entity-creation pause,
                                // the waiting text is shown instead of the speed controls.
                                if (!paused) {
                                    if (!fastMode) {
                                        updateGUI();
                                    }
                                } else {
                                    gui.currentTime.setText("Waiting for entities");
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                //Incorrect message received - ignore it
            }
            return;
        } else if (topic.equals("VISIO_RESEND_FLIGHT_PLAN") && (remoteContainerName == null)) {
            String entityName = (String) content;
            EntityBehaviour behaviour = entitiesBehaviours.get(entityName);
            if (behaviour == null) {
                logSevere("Non existing entity: " + content);
                return;
            }
            // Resends are served only for entities that currently have per-entity viewers.
            if (!sendDetailedFlightPlans.containsKey(entityName)) {
                logSevere("Resend request for entities with disabled plan details: " + content);
                return;
            }
            distributePlanUpdate(entityName, behaviour, true);
            return;
        } else if (topic.equals("CONFIGURATION")) {
            // Only the reply addressed to this agent is used; configuration replies meant for
            // other agents are ignored.
            if (getName().equals(reason)) {
                configuration = (Configuration) content;
                int slots = configuration.getMaxEntities();
                int numberOfUserStateValues = configuration.getNumOfUserStateValues();
                // Frames are allocated on the first configuration. Later configurations call
                // changeNumberOfSlots only when the maximum entity count differs from the current
                // array length.
                if (entPosInfo == null) {
                    entPosInfo = new EntitiesPositionInfo[entPosSize];
                    for (int i = 0; i < entPosSize; i++) {
                        entPosInfo[i] = new EntitiesPositionInfo(slots, numberOfUserStateValues);
                    }
                } else if (slots != entPosInfo[0].x.length) {
                    for (int i = 0; i < entPosInfo.length; i++) {
                        entPosInfo[i].changeNumberOfSlots(slots, configuration.getNumOfUserStateValues()); //Change capacity of entPosInfo arrays
                    }
                }
                // updatePositions checks paused and editingPause on every call, so clearing them
                // here lets stepping resume under the new configuration.
                paused = false;
                editingPause.clear();
                updateThread.configurationChanged();
            }
            return;
        } else if (topic.equals("VISIO_RESET_SIMULATION_SPEED_REQUEST")) {
            // Re-announces the current code without changing it.
            String speedString = Integer.toString(updateThread.getSpeedCode());
            gisShell.sendTopicToLocal("VISIO_RESET_SIMULATION_SPEED", speedString);
            gisShell.broadcastTopic("SIMULATION_SPEED_CHANGED", speedString);
            return;
        } else if (topic.equals("FAST_SIMULATION_PHASE") && (remoteContainerName == null)) {
            boolean on = Boolean.parseBoolean((String) content);
            // The thread and the GUI are switched together; switchSimulationPhase records
            // fastMode, which the pause handlers check before they restore the speed controls.
            updateThread.swithSimulationPlanPhase(on);
            switchSimulationPhase(on);
            return;
        } else if (topic.equals("POSITION_UPDATE_REQUEST")) {
            // Replays the last published frame; lastPosInfo is null if no frame has been published
            // yet.
            gisShell.sendTopicToLocal("POSITION_UPDATE", lastPosInfo);
            return;
        }
        // Reached for unknown topics and for known topics from an unexpected source, for example
        // ENTITY_LOGGED with a remote container name.
        logSevere("Unexpected incoming topic: " + topic);

    }

    /**
     * Request behaviours to update states of entities
     * @param currentClock Simulation time
     */
    synchronized void updatePositions(long currentClock) {
        // While any pause is active no frame is produced and lastSimulationTimestamp is kept. The
        // first step after resuming therefore gets currentClock minus the last stepped clock as
        // its delta.
        if (paused || !editingPause.isEmpty()) {
            return;
        }

        // Each step clears the next ring frame and writes into it, so only the last ten frames
        // survive.
        entPosFrame = (entPosFrame + 1) % entPosSize;
        entPosInfo[entPosFrame].clear();
        entPosInfo[entPosFrame].simulationTimestamp = currentClock;

        for (Iterator<Map.Entry<String, EntityBehaviour>> it = entitiesBehaviours.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, EntityBehaviour> elem = it.next();
            // Behaviours whose entity record is gone are skipped.
            EntityRecord er = loggedEntities.get(elem.getKey());
            if (er == null) {
                continue;
            }
            // Each behaviour gets the time since the previous step and the absolute clock; steps
            // at 1000 and 1040 give a delta of 40 ms. A null state leaves the entity's slot as
            // cleared.
            EntityState es = elem.getValue().updateEntityState(currentClock - lastSimulationTimestamp, currentClock);
            if (es == null) {
                continue;
            }
            int index = er.indexToSlotArray;
            entPosInfo[entPosFrame].x[index] = es.position.x;
            entPosInfo[entPosFrame].y[index] = es.position.y;
            entPosInfo[entPosFrame].z[index] = es.position.z;
            entPosInfo[entPosFrame].pitch[index] = (es.pitch * 180.) / Math.PI;
            entPosInfo[entPosFrame].roll[index] = (es.roll * 180.) / Math.PI;
            entPosInfo[entPosFrame].yaw[index] = (es.yaw * 180.) / Math.PI;
            entPosInfo[entPosFrame].visioId[index] = er.visioID;
            int givenLength = es.userState.length;
            int configuredLength = entPosInfo[entPosFrame].userState[index].length;
            System.arraycopy(es.userState, 0, entPosInfo[entPosFrame].userState[index], 0, Math.min(givenLength, configuredLength));
            for (int i = givenLength; i < configuredLength; i++) {
                entPosInfo[entPosFrame].userState[index][i] = Double.NaN; //Unused Id for user defined values are treat as NANs
            }

            //Update positions of the linked entities - they follow the entity they are linked to
            LinkedHashSet<EntityRecord> linkedWith = linkedEntities.get(er.containerName);
            if (linkedWith != null) {
                for (EntityRecord elem2 : linkedWith) {
                    int index2 = elem2.indexToSlotArray;
                    entPosInfo[entPosFrame].x[index2] = es.position.x;
                    entPosInfo[entPosFrame].y[index2] = es.position.y;
                    entPosInfo[entPosFrame].z[index2] = es.position.z;
                    entPosInfo[entPosFrame].pitch[index2] = (es.pitch * 180.) / Math.PI;
                    entPosInfo[entPosFrame].roll[index2] = (es.roll * 180.) / Math.PI;
                    entPosInfo[entPosFrame].yaw[index2] = (es.yaw * 180.) / Math.PI;
                    entPosInfo[entPosFrame].visioId[index2] = er.visioID;
                    Arrays.fill(entPosInfo[entPosFrame].userState[index2], Double.NaN);
                }
            }
        }
        // Stored before publishing, so the next step's delta is measured from this clock.
        lastSimulationTimestamp = currentClock;
        //Broadcast it to THIS SAME CONTAINER ...
        gisShell.sendTopicToLocal("POSITION_UPDATE", entPosInfo[entPosFrame]);
        lastPosInfo = entPosInfo[entPosFrame];
        // SIMULATION_TIME_UPDATE goes out on every step. The one-second topic and the GUI clock go
        // out only when the whole-second count changes, so clocks 1960 then 2010 cross from 1 s to
        // 2 s. The initial -1 makes the first step at a non-negative clock fire it.
        long curSeconds = currentClock / 1000;
        curTimeInString = Long.toString(currentClock);
        gisShell.broadcastTopic("SIMULATION_TIME_UPDATE", curTimeInString);
        if (lastSimulationTimeUpdate1Second != curSeconds) {
            lastSimulationTimeUpdate1Second = curSeconds;
            gisShell.broadcastTopic("SIMULATION_TIME_UPDATE_1_SECOND", curTimeInString);
            if (gui != null) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // curSeconds is an effectively final local captured by the task, so the
                        // label shows this step's value even if later steps run first.
                        gui.currentTime.setText(curSeconds + " s");
                    }
                });
            }
        }
    }

    /**
     * Dispose Agent
     */
    protected void finish() {
        // Stops the simulation thread before it releases the GUI and closes the crash log.
        updateThread.dispose();
        if (gui != null) {
            gui.dispose();
            gui = null;
        }
        if (crashLogFile != null) {
            try {
                crashLogFile.flush();
                crashLogFile.close();
                crashLogFile = null;
            } catch (IOException ex) {
                logSevere(ex.toString());
            }
        }
    }

    /**
     * Function called by GUI JSlider
     */
    void sliderUpdated(int position) {
        // Maps slider positions to speed codes around normal 4096 at position 9. Above 9 the code
        // is multiplied by position minus 8, so 12 gives 16384 ("4 x"). Below 9 it is divided by
        // 10 minus position, so 0 gives 409.6, cast to 409 ("1/10 x").
        double toSpeed = 1024 * 4; // normal SPEED
        if (position > 9) {
            toSpeed *= (position - 8);
        } else if (position < 9) {
            toSpeed /= (10 - position);
        }
        // Only a changed code is applied and announced.
        if ((int) toSpeed != updateThread.getSpeedCode()) {
            updateThread.setSpeedCode((int) toSpeed);
            updateGUI();
            String speedString = Integer.toString(updateThread.getSpeedCode());
            gisShell.sendTopicToLocal("VISIO_RESET_SIMULATION_SPEED", speedString);
            gisShell.broadcastTopic("SIMULATION_SPEED_CHANGED", speedString);
        }
    }

    /**
     * Handles GUI Button pause
     */
    void pause(boolean pause) {
        if (pause) {
            // The running code is saved and replaced by 0, which updateGUI shows as paused.
            // Resuming restores the saved code, or normal speed 4096 if pause was never pressed.
            speedCodeBeforePause = updateThread.getSpeedCode();
            updateThread.setSpeedCode(0);
            updateGUI();
        } else {
            updateThread.setSpeedCode(speedCodeBeforePause);
            updateGUI();
        }
        // Both pausing and resuming are announced to local viewers and to all containers.
        String speedString = Integer.toString(updateThread.getSpeedCode());
        gisShell.sendTopicToLocal("VISIO_RESET_SIMULATION_SPEED", speedString);
        gisShell.broadcastTopic("SIMULATION_SPEED_CHANGED", speedString);
    }

    /**
     * Changes simulation phase
     */
    void switchSimulationPhase(final boolean on) {
        fastMode = on;
        // Fast mode locks the slider and the pause button; leaving it restores them through
        // updateGUI.
        if (on) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (gui == null) {
                        return;
                    }
                    gui.jSlider1.setEnabled(false);
                    gui.pauseButton.setEnabled(false);
                    gui.currentSpeed.setText("Fast simulation");
                }
            });
        } else {
            updateGUI();
        }
    }

    /**
     * Updates GUI on EDT
     */
    void updateGUI() {
        // Inverse of sliderUpdated: codes above 4096 give round(code/4096)+8 and codes below give
        // 10-round(4096/code). For example, 8192 gives 10 ("2 x"), and 409 gives 4096/409 ≈ 10.01,
        // rounded to 10, so position 0. A code of 0 keeps 9 and is shown as paused.
        double code = updateThread.getSpeedCode();
        int slider = 9;
        if (code != 0) {
            if (code > 1024 * 4) {
                code /= 1024 * 4;
                slider = (int) Math.round(code) + 8;
            } else if (code < 1024 * 4) {
                code = 1024 * 4 / code;
                slider = 10 - (int) Math.round(code);
            }
        }
        final int position = slider;
        // Both values are fixed on the calling thread, so the Swing task shows a matching slider
        // position and state.
        final int speedCode = updateThread.getSpeedCode();
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (gui == null) {
                    return;
                }
                gui.pauseButton.setEnabled(true);
                // A speed code of 0 means the pause button stopped the simulation: the slider is
                // locked and the clock shows the last stepped second.
                if (speedCode == 0) {
                    gui.currentTime.setText((lastSimulationTimestamp / 1000) + " s");
                    gui.pauseButton.setText("Start");
                    gui.jSlider1.setEnabled(false);
                    gui.currentSpeed.setText("Paused");
                } else {
                    gui.pauseButton.setText("Pause");
                    gui.jSlider1.setEnabled(true);
                    // The slider is moved only when its position actually differs from the
                    // computed one.
                    if (gui.jSlider1.getValue() != position) {
                        gui.jSlider1.setValue(position);
                    }
                    gui.currentSpeed.setText(texts[position]);
                }
            }
        });
    }
}
