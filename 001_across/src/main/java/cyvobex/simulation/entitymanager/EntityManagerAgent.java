/*
 * Runs on the server container as the controller of an entity simulation, connecting the GIS topic
 * service, a Swing window, platform and entity administrators and a set of pluggable scenario
 * players. A CONFIGURATION reply addressed to this agent drives configurationUpdated, which
 * builds, updates or disposes the players. SIMULATION_TIME_UPDATE ticks are forwarded to every
 * player while a run or replay is active. Players report completion through endOfScenario, and
 * testEndOfScenario closes the run once no player or entity is still running. The flags
 * scenarioStarted, replayStarted, canBeReplayed and fastSimulation are shared by the start, reset,
 * kill and end paths, and they also set which GUI buttons are enabled.
 */
package cyvobex.simulation.entitymanager;

import lormero.container.agent.Agent;
import lormero.container.transport.Address;
import lormero.ontology.AgentInfo;
import lormero.ontology.Command;
import lormero.ontology.ContainerStartup;
import lormero.ontology.Message;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListener;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;
import lormero.util.LormeroXMLtools;
import lormero.visio3D.ObjectIndexAllocator;

import cyvobex.simulation.configurator.ConfiguratorTools;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.ConfFile;
import cyvobex.simulation.ontology.ConfObject;
import cyvobex.simulation.ontology.Configuration;
import cyvobex.simulation.ontology.Param;
import cyvobex.simulation.ontology.Scenario;
import cyvobex.simulation.ontology.UserScenario;
import cyvobex.simulation.ontology.flightplan.FlightPlan;
import cyvobex.simulation.ontology.flightplan.FlightPlanElement;
import cyvobex.simulation.ontology.flightplan.StraightFlightPlanElement;
import cyvobex.simulation.ontology.flightplan.TurnFlightPlanElement;
import cyvobex.simulation.ontology.waypoint.Waypoints;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Agent that controls entity simulation component.
 */
public class EntityManagerAgent extends Agent implements GISTopicServerListener, ScenarioControl {

    /**
     * Key of the main scenario player in scenarioPlayers; configurationUpdated leaves this key out
     * of the set of user players it may dispose.
     */
    final private static String MAIN_SCENARIO = "main_scenario";
    /**
     * Handle to the "gis/master" service, looked up in init; every topic subscription and send in
     * this agent goes through it.
     */
    GISServerService.Shell gisShell;
    EntityManagerGUI gui;
    Configuration configuration;
    PlatformAdministrator platformAdministrator;
    EntityAdministrator entityAdministrator;
    /**
     * Latest simulation time, parsed from the string content of SIMULATION_TIME_UPDATE; used as
     * the start time for players and as the end time passed to them.
     */
    long currentSimulationTimestamp;
    /**
     * Insertion-ordered, so players are started, ticked and ended in the order they were added.
     */
    LinkedHashMap<String, ScenarioPlayer> scenarioPlayers = new LinkedHashMap<String, ScenarioPlayer>();
    /**
     * Players that were started and have not yet reported endOfScenario; testEndOfScenario needs
     * this set empty before a run can complete.
     */
    HashSet<ScenarioPlayer> runningScenarioPlayers = new HashSet<ScenarioPlayer>();
    ScenarioPlayerMain mainScenarioPlayer;
    /**
     * Set by startScenario and startPlanPhase, cleared on completion, reset or kill.
     */
    private boolean scenarioStarted = false;
    /**
     * Set by startReplay; while true, flight plan and waypoint updates from entities are ignored.
     */
    private boolean replayStarted = false;
    /**
     * Becomes true only when testEndOfScenario sees a run finish normally; reset and killAll clear
     * it, and it enables the replay button.
     */
    private boolean canBeReplayed = false;
    /**
     * True during offline phase of the simulation.
     */
    private boolean fastSimulation = false;
    /**
     * Start values taken when a run begins; they are used only for the completion log line, which
     * reports both simulated and wall-clock duration.
     */
    private long startSimulationTimestamp;
    private long startNanotime;
    /**
     * Current flight plan per entity container name, rebuilt from ENTITY_CONTROL updates; it is
     * cleared at each new run, reset and kill, but not at replay.
     */
    private LinkedHashMap<String, FlightPlan> knownFlightPlans = new LinkedHashMap<String, FlightPlan>();
    /**
     * Stores initial waypoint plans for all entities. Entity container name is key.
     */
    private LinkedHashMap<String, Waypoints> knownWaypointsPlans = new LinkedHashMap<String, Waypoints>();
    /**
     * Both are set by testVisioAgent at the start of each run: either an outside visio subscriber
     * exists, or a local index allocator is created.
     */
    boolean visioAgentRunning = false;
    ObjectIndexAllocator objectIndexAllocator = null;

    /**
     * Reset to true and then overridden by the WaitForEntityCreation parameter on every
     * configuration update.
     */
    boolean waitForEntityCreation=true;

    @Override
    protected void handleIncomingMessage(Message m) {
        // Direct messages carry nothing for this agent, since all work arrives as GIS topics, so
        // each is only released.
        m.release();
    }

    /**
     * Order matters: the GUI is built before the GIS subscriptions, and CONFIGURATION is
     * subscribed before it is requested.
     */
    public void init(final AgentInfo ai, int initState) {
        this.setThreadPersistency(true);
        // One step above normal priority, capped at the maximum.
        Thread.currentThread().setPriority(Math.min(Thread.NORM_PRIORITY + 1, Thread.MAX_PRIORITY));

        try {
            // invokeAndWait blocks until the window is built on the Swing thread, so gui is either
            // set or left null before any topic handler can reach updateGuiButtons, which checks
            // for null.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        gui = new EntityManagerGUI(EntityManagerAgent.this);
                        gui.setVisible(true);
                    } catch (Exception ex) {
                        logWarning("Cannot create GUI due to: " + ex);
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        gisShell = (GISServerService.Shell) getContainer().getServiceManager().getService(this, "gis/master");
        // Without the master GIS service there is nothing to subscribe to, so the agent stops
        // right away.
        if (gisShell == null) {
            logSevere("Agent can run only on the server conatiner.");
            stop();
            return;
        }

        platformAdministrator = new PlatformAdministrator(this);
        entityAdministrator = new EntityAdministrator(this);

        // These topics are delivered to this object's handleTopic, handleLoginTopic and
        // handleLogoutTopic.
        gisShell.subscribeTopic("CONFIGURATION", this);
        gisShell.subscribeTopic("SIMULATION_TIME_UPDATE", this);
        gisShell.subscribeTopic("COMMAND", this);
        gisShell.subscribeTopic("ENTITY_CONNECTION", this);
        gisShell.subscribeTopic("VISIO_LOGIN_RESPONSE", this);
        gisShell.subscribeTopic("DESTROY_ENTITY", this);
        gisShell.subscribeTopic("KILL_ALL", this);
        gisShell.subscribeTopic("CURRENT_ENTITIES_REQUEST", this);

        // The agent name is passed with the request; handleTopic accepts a CONFIGURATION only when
        // its reason equals this name.
        gisShell.sendTopicToLocal("CONFIGURATION_REQUEST", null, getName());
        // Merges partial flight plan updates from entity containers into knownFlightPlans, keyed
        // by the sending container.
        gisShell.subscribeTopic("ENTITY_CONTROL", new GISTopicServerListenerWithoutLogin() {

            // Each anonymous listener hands its events to the agent's own addEvent.
            public void addEvent(Runnable e) {
                EntityManagerAgent.this.addEvent(e);
            }

            public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
                if (replayStarted) { // ignore all such messages during replay phase
                    return;
                }

                if (!(content instanceof FlightPlan)) { // not interesting for us
                    return;
                }
                if (remoteContainerName == null) {
                    return;
                }
                FlightPlan fpUpdate = (FlightPlan) content;
                FlightPlan fp = knownFlightPlans.get(remoteContainerName);
                if (fp != null) {
                    // Elements from the update's first ID onwards are replaced. For example, an
                    // update starting at ID 7 gives updateFrom 6, so elements 7 and later are
                    // dropped, element 6 may be shortened, and the update is appended. The update
                    // must hold at least one element.
                    int updateFrom = fpUpdate.flightPlan.getFirst().elementID - 1;
                    Iterator<FlightPlanElement> iter = fp.flightPlan.iterator();
                    while (iter.hasNext()) {
                        FlightPlanElement item = iter.next();
                        if (item.elementID > updateFrom) {
                            iter.remove();
                        } else if (item.elementID == updateFrom && fpUpdate.truncateDurationOfPreviousElement > 0.0) {
                            if (item instanceof StraightFlightPlanElement) {
                                ((StraightFlightPlanElement) item).duration = fpUpdate.truncateDurationOfPreviousElement;
                            } else if (item instanceof TurnFlightPlanElement) {
                                ((TurnFlightPlanElement) item).duration = fpUpdate.truncateDurationOfPreviousElement;
                            }
                        }
                    }
                    fp.flightPlan.addAll(fpUpdate.flightPlan);
                    // The stored plan takes the update's version so that it matches the appended
                    // tail.
                    fp.planVersion = fpUpdate.planVersion;
                } else {
                    // The first plan from a container is kept as the update object itself.
                    knownFlightPlans.put(remoteContainerName, fpUpdate);
                }
            }
        });

        // Answers with one CURRENT_FLIGHT_PLANS topic per known container, each carrying the
        // container name and its plan, and passes the request's reason back.
        gisShell.subscribeTopic("CURRENT_FLIGHT_PLANS_REQUEST", new GISTopicServerListenerWithoutLogin() {

            public void addEvent(Runnable e) {
                EntityManagerAgent.this.addEvent(e);
            }

            public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
                Iterator<Map.Entry<String, FlightPlan>> iter = knownFlightPlans.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, FlightPlan> elem = iter.next();
                    gisShell.sendTopicToLocal("CURRENT_FLIGHT_PLANS", new Object[]{elem.getKey(), elem.getValue()}, reason);
                }
                
            }
        });



        // Keeps only the latest waypoint plan per container; each new one replaces the previous
        // one.
        gisShell.subscribeTopic("VISIO_WAYPOINTS_UPDATE", new GISTopicServerListenerWithoutLogin() {

            public void addEvent(Runnable e) {
                EntityManagerAgent.this.addEvent(e);
            }

            public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
                if (replayStarted) { // ignore all such messages during replay phase
                    return;
                }

                if (remoteContainerName == null || !(content instanceof Waypoints)) { // not interesting for us
                    return;
                }
                knownWaypointsPlans.put(remoteContainerName, (Waypoints) content);
            }
        });


        String val;
        long autostart = -1;
        // autostart is a delay in seconds. For example, "30" schedules the start 30000 ms later,
        // zero or a negative value disables it, and text that is not a number only logs a warning.
        if ((val = getContainer().getProperty("autostart")) != null) {
            try {
                autostart = Long.valueOf(val);
                if (autostart > 0) {
                    getContainer().TIMER.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // The timer thread does not call startScenario itself; it posts it
                            // through addEvent so that it runs with the agent's other events.
                            addEvent(new Runnable() {

                                public void run() {
                                    startScenario();
                                }
                            });
                        }
                    }, autostart * 1000);
                    logInfo("Scenario autostart within " + autostart + " second(s).");
                }
            } catch (NumberFormatException ex) {
                logWarning("Wrong format of autostart attribute: " + val);
            }
        }

    }

    // GUI support begin
    void showAC() {
        gisShell.sendTopicToLocal("COMMAND", getShowContainerGUICommand());
    }

    void showPlaneAC(EntityRecord plane) {
        gisShell.sendTopic(plane.containerName, "COMMAND", getShowContainerGUICommand());
    }

    /**
     * Flags are cleared first, so a late time tick or end report cannot restart end processing;
     * the cleanup runs only once the entity administrator reports no entities left.
     */
    void killAll() {
        canBeReplayed = false;
        scenarioStarted = false;
        replayStarted = false;
        shutdownPlatformContainer(platformAdministrator.getLoggedPlatforms());
        shutdownEntityContainer(entityAdministrator.getLoggedEntities());

        entityAdministrator.removeNotLoggedEntities();
        entityAdministrator.waitForNoEntity(new Runnable() {

            public void run() {
                if (fastSimulation) {
                    gisShell.sendTopicToLocal("FAST_SIMULATION_PHASE", Boolean.toString(false));
                    fastSimulation = false;
                }

                // Every player, running or not, is told that the scenario ended at the current
                // time.
                Iterator<ScenarioPlayer> iter = scenarioPlayers.values().iterator();
                while (iter.hasNext()) {
                    ScenarioPlayer elem = iter.next();
                    elem.endOfScenario(currentSimulationTimestamp);
                }
                runningScenarioPlayers.clear();
                knownFlightPlans.clear();

                updateGuiButtons();
                sendVisioReset();

                // Clients are told to quit first, and this container quits 2000 ms later from a
                // scheduled event.
                gisShell.broadcastTopicToClients("COMMAND", getShutdownCommand());
                scheduleEvent(new Runnable() {

                    public void run() {
                        shutdownContainer();
                    }
                }, 2000);
            }
        });

    }

    private Command getShutdownCommand() {
        Command command = new Command();
        command.setName("QUIT");
        return command;
    }

    /**
     * A "GUI" command with the parameter Visible=true, sent to make a container show its window.
     */
    private Command getShowContainerGUICommand() {
        Command command = new Command();
        command.setName("GUI");
        command.getLormeroParam().add(LormeroXMLtools.makeLormeroParam("Visible", Boolean.toString(true)));
        return command;
    }

    private void shutdownContainer() {
        gisShell.sendTopicToLocal("COMMAND", getShutdownCommand());
    }

    void shutdownEntityContainer(EntityRecord plane) {
        gisShell.sendTopic(plane.containerName, "COMMAND", getShutdownCommand());
    }

    private void shutdownEntityContainer(Collection<EntityRecord> planes) {
        Command c = getShutdownCommand();
        Iterator<EntityRecord> iter = planes.iterator();
        while (iter.hasNext()) {
            EntityRecord pr = iter.next();
            // If the QUIT cannot be sent, the container is logged out locally as if it had
            // disconnected.
            if (!gisShell.sendTopic(pr.containerName, "COMMAND", c)) { // something bad happen - emulate logout
                entityAdministrator.entityLogout(pr.containerName);
            }
        }
    }

    void shutdownPlatformContainer(PlatformRecord platform) {
        gisShell.sendTopic(platform.name, "COMMAND", getShutdownCommand());
    }

    private void shutdownPlatformContainer(Collection<PlatformRecord> platforms) {
        Command c = getShutdownCommand();
        Iterator<PlatformRecord> iter = platforms.iterator();
        while (iter.hasNext()) {
            gisShell.sendTopic(iter.next().name, "COMMAND", c);
        }
    }

    // GUI support end
    public void handleLoginTopic(String topic, String remoteContainerName, Address remoteContainerAddress) {

        // A COMMAND login from a remote container registers it as a platform, unless its address
        // is already known.
        if (topic.equals("COMMAND")) {
            if (remoteContainerName != null && !platformAdministrator.isThisPlatformRegistred(remoteContainerAddress)) { // do we know that platform?
                platformAdministrator.registerPlatform(remoteContainerName, remoteContainerAddress);
            }
            return;
        }

        // An ENTITY_CONNECTION login marks the entity container as created and connected.
        if (topic.equals("ENTITY_CONNECTION") && remoteContainerName != null) { // entity container created
            entityAdministrator.entityLogin(remoteContainerName, remoteContainerAddress);
            return;
        }

    }

    public void handleLogoutTopic(String topic, String remoteContainerName) {
        if (topic.equals("COMMAND")) {
            // Platforms are deregistered by name, while registration above checks by address.
            if (remoteContainerName != null) { // tell we don't see the platform any more
                platformAdministrator.deregisterPlatform(remoteContainerName);
            }
            return;
        }

        if (topic.equals("ENTITY_CONNECTION") && remoteContainerName != null) { // entity conatiner died
            entityAdministrator.entityLogout(remoteContainerName);
            return;
        }

    }

    public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
        // Only local time updates (no remote container) are accepted, and players get them only
        // during a run or a replay.
        if (topic.equals("SIMULATION_TIME_UPDATE") && remoteContainerName == null) {
            currentSimulationTimestamp = Long.parseLong((String) content);
            if (scenarioStarted || replayStarted) {
                Iterator<ScenarioPlayer> iter = scenarioPlayers.values().iterator();
                while (iter.hasNext()) {
                    ScenarioPlayer elem = iter.next();
                    elem.simulationTimestampUpdated(currentSimulationTimestamp);
                }
            }
            return;
        }

        if (topic.equals("CONFIGURATION")) {
            // we may receive more configuration but we need to use them only when target was our name
            if (getName().equals(reason)) {
                configuration = (Configuration) content;
                // The agent's own players are rebuilt before the entity administrator sees the new
                // configuration.
                configurationUpdated();
                entityAdministrator.configurationUpdated();
            }
            return;
        }

        if (topic.equals("VISIO_LOGIN_RESPONSE") && remoteContainerName == null) {
            // The reason and the Short content of the visio reply go to the entity administrator
            // as a created-entity notification.
            entityAdministrator.entityCreatedNotification(reason, (Short) content);
            return;
        }

        if (topic.equals("DESTROY_ENTITY") && remoteContainerName == null) {
            entityAdministrator.destroyEntity((String) content);
            return;
        }

        if (topic.equals("KILL_ALL") && remoteContainerName == null) {
            killAll();
            return;
        }

        // Only login and logout on COMMAND matter; content on that topic is ignored.
        if (topic.equals("COMMAND")) {
            return;
        }


        if (topic.equals("CURRENT_ENTITIES_REQUEST")) {
            entityAdministrator.distributeAllCreateEntities(reason);
            return;
        }

        // Any topic without a branch above is logged; remote time, visio, destroy and kill topics
        // also end up here.
        logSevere("Unexpected incoming topic: " + topic);
    }

    /**
     * Called by a player when it finishes; an end report outside a run or replay only takes the
     * player out of the running set.
     */
    public void endOfScenario(ScenarioPlayer scenarioPlayer) {
        runningScenarioPlayers.remove(scenarioPlayer);
        if (scenarioStarted || replayStarted) {
            testEndOfScenario();
        }
    }

    void testEndOfScenario() {
        // Completion needs an active run or replay, an empty running-player set and zero running
        // entities. For example, one player still running or one live entity keeps the run open.
        if ((scenarioStarted || replayStarted) && runningScenarioPlayers.size() == 0 && entityAdministrator.getRunningEntities() == 0) {
            Iterator<ScenarioPlayer> iter = scenarioPlayers.values().iterator();
            while (iter.hasNext()) {
                ScenarioPlayer elem = iter.next();
                elem.endOfScenario(currentSimulationTimestamp);
            }
            if (scenarioStarted) {
                logInfo("Scenario " + (fastSimulation ? "plan phase " : "") +
                        "completed. Total simulation time: " + ((currentSimulationTimestamp - startSimulationTimestamp) / 1000.0) +
                        " s time: " + ((System.nanoTime() - startNanotime) / 1000000000.0) + " s.");

            }
            scenarioStarted = false;
            replayStarted = false;
            // Only a completed run enables replay.
            canBeReplayed = true;


            if (fastSimulation) {
                gisShell.sendTopicToLocal("FAST_SIMULATION_PHASE", Boolean.toString(false));
                fastSimulation = false;
            }


            updateGuiButtons();
            gisShell.sendTopicToLocal("SIMULATION_STARTED", Boolean.toString(false));
            // Once the run has finished, the collected offline plans are sent to the visio.
            sendOfflinePlanDataToTheVisio();
        }
    }

    // ScenarioControl begin
    public GISServerService.Shell getGISShell() {
        // Looks up the same "gis/master" service that init stores in gisShell.
        return (GISServerService.Shell) getContainer().getServiceManager().getService(this, "gis/master");
    }

    public Agent getOwnerAgent() {
        return this;
    }

    public EntityRecord getRunningEntityRecord(String containerName) {
        return entityAdministrator.getEntityByContainerName(containerName);
    }

    public FlightPlan getLastKnowFlightPlan(String containerName) {
        return knownFlightPlans.get(containerName);
    }

    /**
     * Passes entity creation from players straight to the entity administrator.
     */
    public void crateNewEntity(EntityRecord entityRecord, ContainerStartup containerStartupConfiguration) throws Exception {
        entityAdministrator.crateNewEntity(entityRecord, containerStartupConfiguration);
    }

    /**
     * Removes the entity with all required actions in the simulation.
     * After successfull execution the structure of the simulation will be without entityName.
     * @param entityName
     */
    public void removeEntity(String entityName) {
        entityAdministrator.destroyEntity(entityName);
    }

    public void entityGroupCreated() {
        entityAdministrator.entityGroupCreated();
    }

    // ScenarioControl end
    private void configurationUpdated() {
        // scan parameters and change local state of simulations
        waitForEntityCreation=true;
        // Only a parameter named WaitForEntityCreation of type "Boolean" counts; with several such
        // parameters, the last one wins.
        Iterator<Param> iter = configuration.getParam().iterator();
        while (iter.hasNext()) {
            Param item = iter.next();
            if(item.getName().equals("WaitForEntityCreation") && item.getType().equals("Boolean")){
                try{
                    waitForEntityCreation=Boolean.parseBoolean(item.getValue());
                }catch(Exception ex){
                    logWarning("Wrong format of global parameter: WaitForEntityCreation");
                }
            }
        }

        String mainScenario = configuration.getSimulationScenario().getMainScenario();
        boolean removeMainScenario = true;
        // No main scenario name means any existing main player is removed; a name that fails to
        // load leaves removeMainScenario true as well.
        if (mainScenario == null || mainScenario.length() == 0) {
            removeMainScenario = true;
        } else {
            Scenario scenario = (Scenario) ConfiguratorTools.getConfObject(this, mainScenario, Scenario.class.getName());
            if (scenario == null) {
                logSevere("Cannot get main scenario configuration object. There will be no MainScenarioPlayer.");
            } else {
                removeMainScenario = false;
                // An existing main player is updated in place and keeps its running state.
                if (mainScenarioPlayer != null) {
                    mainScenarioPlayer.scenarioUpdated(configuration, scenario);
                } else {
                    mainScenarioPlayer = new ScenarioPlayerMain();
                    mainScenarioPlayer.setScenarioControl(this);
                    mainScenarioPlayer.scenarioUpdated(configuration, scenario);
                    scenarioPlayers.put(MAIN_SCENARIO, mainScenarioPlayer);
                    // A player created during an active run or replay is started at once and joins
                    // the running set, so the run does not end without it.
                    if (scenarioStarted) {
                        mainScenarioPlayer.startScenario(currentSimulationTimestamp, fastSimulation);
                        runningScenarioPlayers.add(mainScenarioPlayer);
                    }
                    if (replayStarted) {
                        mainScenarioPlayer.startReplay(currentSimulationTimestamp);
                        runningScenarioPlayers.add(mainScenarioPlayer);
                    }
                }
            }
        }

        // Disposing also removes the main player from the running set, and testEndOfScenario below
        // can then close the run.
        if (removeMainScenario && mainScenarioPlayer != null) {
            scenarioPlayers.remove(MAIN_SCENARIO);
            runningScenarioPlayers.remove(mainScenarioPlayer);
            mainScenarioPlayer.dispose();
            mainScenarioPlayer = null;
        }

        // This starts as every player name except the main one. Names that appear again in the
        // configuration are taken out below. Whatever remains after the loop is disposed, so a
        // scenario dropped from the configuration, or one that failed to load, stops running.
        LinkedHashSet<String> scenarioPlayersToRemove = new LinkedHashSet<String>(scenarioPlayers.keySet());
        scenarioPlayersToRemove.remove(MAIN_SCENARIO);

        // Names seen in this configuration; a repeated user scenario name is logged and skipped,
        // so the first definition wins.
        HashSet<String> scenarioPlayerNames = new HashSet<String>();
        Iterator<UserScenario> userScenarioIter = configuration.getSimulationScenario().getUserScenario().iterator();
        while (userScenarioIter.hasNext()) {
            UserScenario item = userScenarioIter.next();
            if (scenarioPlayerNames.contains(item.getName())) {
                logSevere("UserScenario already defined in the Configuration file: " + item.getName() + "\n" + "Skipped.");
                continue;
            }
            scenarioPlayerNames.add(item.getName());


            LinkedHashMap<String, String> paramsString = new LinkedHashMap<String, String>();
            LinkedHashMap<String, Double> paramsDouble = new LinkedHashMap<String, Double>();
            LinkedHashMap<String, Integer> paramsInteger = new LinkedHashMap<String, Integer>();
            LinkedHashMap<String, Boolean> paramsBoolean = new LinkedHashMap<String, Boolean>();
            LinkedHashMap<String, Long> paramsLong = new LinkedHashMap<String, Long>();

            Iterator<Param> paramIter = item.getParam().iterator();
            // Each pass reads one parameter; when none are left, files and objects are loaded and
            // the player is built, then the loop exits. Any early break skips the scenario, and
            // its name stays in scenarioPlayersToRemove, so an existing player of that name is
            // disposed.
            doLoading:
            while (true) {
                if (!paramIter.hasNext()) {
                    // all params parsed - load files and objects and set up the player
                    LinkedHashMap<String, InputStream> files = new LinkedHashMap<String, InputStream>();
                    if (item.getConfFile().size() != 0) {
                        // Paths are collected into a set so that each file is requested once;
                        // results are then filed under each ConfFile's own name.
                        LinkedHashSet<String> fileToLoad = new LinkedHashSet<String>();
                        Iterator<ConfFile> confFileIter = item.getConfFile().iterator();
                        while (confFileIter.hasNext()) {
                            ConfFile confFile = confFileIter.next();
                            fileToLoad.add(confFile.getFilePath());
                        }
                        Map<String, InputStream> confFiles = ConfiguratorTools.getConfFiles(this, fileToLoad);
                        Iterator<ConfFile> confFileLoadIter = item.getConfFile().iterator();
                        while (confFileLoadIter.hasNext()) {
                            ConfFile confFile = confFileLoadIter.next();
                            InputStream content = confFiles.get(confFile.getFilePath());
                            // One missing file skips the whole scenario.
                            if (content == null) {
                                logSevere("ConfFile: " + confFile.getFilePath() + " for UserScenario: " + item.getName() + " cannot be loaded. Scenario is skipped.");
                                break doLoading;
                            } else {
                                files.put(confFile.getName(), content);
                            }
                        }
                    }

                    LinkedHashMap<String, Object> objects = new LinkedHashMap<String, Object>();
                    if (item.getConfObject().size() != 0) {
                        // Keyed by path, so two ConfObjects with the same path but different
                        // classes ask for only the later class.
                        LinkedHashMap<String, String> objectsToLoad = new LinkedHashMap<String, String>();
                        Iterator<ConfObject> confObjectIter = item.getConfObject().iterator();
                        while (confObjectIter.hasNext()) {
                            ConfObject confObject = confObjectIter.next();
                            objectsToLoad.put(confObject.getFilePath(), confObject.getDefClass());
                        }
                        Map<String, Object> confObjects = ConfiguratorTools.getConfObjects(this, objectsToLoad);
                        Iterator<ConfObject> confObjectLoadIter = item.getConfObject().iterator();
                        while (confObjectLoadIter.hasNext()) {
                            ConfObject confObject = confObjectLoadIter.next();
                            Object content = confObjects.get(confObject.getFilePath());
                            if (content == null) {
                                logSevere("ConfObject: " + confObject.getFilePath() + " for UserScenario: " + item.getName() + " cannot be loaded. Scenario is skipped.");
                                break doLoading;
                            } else {
                                objects.put(confObject.getName(), content);
                            }
                        }
                    }

                    // A player leaves the removal set only here, after all its parameters, files
                    // and objects loaded.
                    ScenarioPlayer existingScenarioPlayer = scenarioPlayers.get(item.getName());
                    if (existingScenarioPlayer != null) {
                        scenarioPlayersToRemove.remove(item.getName());
                        existingScenarioPlayer.configurationUpdated(configuration, paramsString, paramsDouble, paramsInteger, paramsBoolean, paramsLong, files, objects);
                    } else {
                        try {
                            // The player class is loaded through the agent's class loader and must
                            // implement ScenarioPlayer, otherwise the exception path below logs
                            // it.
                            ClassLoader cl = getClassLoader();
                            Class c = cl.loadClass(item.getDefClass());
                            if (!ScenarioPlayer.class.isAssignableFrom(c)) {
                                throw new Exception("Class: " + item.getDefClass() + " is not compatible with ScenarioPlayer interface.");
                            }
                            existingScenarioPlayer = (ScenarioPlayer) c.newInstance();
                            existingScenarioPlayer.setScenarioControl(this);
                            existingScenarioPlayer.configurationUpdated(configuration, paramsString, paramsDouble, paramsInteger, paramsBoolean, paramsLong, files, objects);
                            // The player is registered only after it has taken its configuration
                            // without throwing.
                            scenarioPlayers.put(item.getName(), existingScenarioPlayer);

                            if (scenarioStarted) {
                                existingScenarioPlayer.startScenario(currentSimulationTimestamp, fastSimulation);
                                runningScenarioPlayers.add(existingScenarioPlayer);
                            }
                            if (replayStarted) {
                                existingScenarioPlayer.startReplay(currentSimulationTimestamp);
                                runningScenarioPlayers.add(existingScenarioPlayer);
                            }
                        } catch (Exception ex) {
                            logSevere("Problem during starting ScenarioPlayer named: " + item.getName() + "\ndue to: " + ex.toString());
                            ex.printStackTrace();
                        }
                    }
                    break doLoading;
                }



                Param paramItem = paramIter.next();
                // Parameters of any other type are ignored without a message.
                if (paramItem.getType().equals("String")) {
                    paramsString.put(paramItem.getName(), paramItem.getValue());
                } else if (paramItem.getType().equals("Double")) {
                    try {
                        paramsDouble.put(paramItem.getName(), Double.parseDouble(paramItem.getValue()));
                    } catch (NumberFormatException nfe) {
                        logSevere("Double param: " + paramItem.getName() + " for UserScenario: " + item.getName() + " contains not double value. Scenario is skipped.");
                        break doLoading;
                    }
                } else if (paramItem.getType().equals("Integer")) {
                    try {
                        paramsInteger.put(paramItem.getName(), Integer.parseInt(paramItem.getValue()));
                    } catch (NumberFormatException nfe) {
                        logSevere("Integer param: " + paramItem.getName() + " for UserScenario: " + item.getName() + " contains not integer value. Scenario is skipped.");
                        break doLoading;
                    }
                } else if (paramItem.getType().equals("Boolean")) {
                    try {
                        // Boolean.parseBoolean gives false for any text other than "true" (case
                        // ignored).
                        paramsBoolean.put(paramItem.getName(), Boolean.parseBoolean(paramItem.getValue()));
                    } catch (NumberFormatException nfe) {
                        logSevere("Boolean param: " + paramItem.getName() + " for UserScenario: " + item.getName() + " contains not boolean value. Scenario is skipped.");
                        break doLoading;
                    }
                } else if (paramItem.getType().equals("Long")) {
                    try {
                        paramsLong.put(paramItem.getName(), Long.parseLong(paramItem.getValue()));
                    } catch (NumberFormatException nfe) {
                        logSevere("Long param: " + paramItem.getName() + " for UserScenario: " + item.getName() + " contains not long value. Scenario is skipped.");
                        break doLoading;
                    }
                }
            }
        }



        // everything went good so let's stop running missed scenarios
        Iterator<String> iterNames = scenarioPlayersToRemove.iterator();
        while (iterNames.hasNext()) {
            String elem = iterNames.next();
            // A name in the set always came from scenarioPlayers, but the lookup is still checked
            // for null before disposing.
            ScenarioPlayer sp = scenarioPlayers.get(elem);
            if (sp != null) {
                runningScenarioPlayers.remove(sp);
                sp.dispose();
            }
            scenarioPlayers.remove(elem);
        }
        // Removing players may have emptied the running set, so completion is checked again.
        testEndOfScenario();
        updateGuiButtons();
    }

    /**
     * During a run or replay only reset is enabled; when idle, start and plan phase are enabled,
     * and replay is enabled only after a completed run. Visibility of replay and plan phase
     * follows the configuration's allow flags.
     */
    private void updateGuiButtons() {
        if (gui != null) {
            gui.startScenario.setVisible(true);
            gui.startScenario.setEnabled(!(scenarioStarted || replayStarted));

            gui.resetButton.setVisible(true);
            gui.resetButton.setEnabled(scenarioStarted || replayStarted);
            gui.replayButton.setVisible(configuration != null && configuration.isAllowReplay());
            gui.replayButton.setEnabled(!(scenarioStarted || replayStarted) && canBeReplayed);
            gui.startPlanPhase.setVisible(configuration != null && configuration.isAllowFastSimulation());
            gui.startPlanPhase.setEnabled(!(scenarioStarted || replayStarted));
        }
    }

    @Override
    protected void finish() {
        // The window is disposed first, then every player, running or not.
        if (gui != null) {
            gui.dispose();
        }

        Iterator<ScenarioPlayer> iter = scenarioPlayers.values().iterator();
        while (iter.hasNext()) {
            ScenarioPlayer elem = iter.next();
            elem.dispose();
        }
    }

    private void sendOfflinePlanDataToTheVisio() {
        // The cache is cleared and the visio reset before the plans are replayed to it.
        gisShell.clearHistoryCache();
        sendVisioReset();

        Iterator<Map.Entry<String, Waypoints>> iter = knownWaypointsPlans.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Waypoints> elem = iter.next();
            // Each waypoint plan is sent with the flight plan of the same container, or null if
            // none was recorded.
            FlightPlan flightPlan = knownFlightPlans.get(elem.getKey());
            gisShell.sendTopicToLocal("VISIO_OFFLINE_WAYPOINTS_UPDATE", new Object[]{elem.getValue(), flightPlan});
        }
    }

    public void startScenario() {
        // A second start during a run is ignored.
        if (scenarioStarted) {
            return;
        }
        testVisioAgent();
        gisShell.clearHistoryCache();
        // Plans from the previous run are dropped before players can send new ones.
        knownFlightPlans.clear();
        knownWaypointsPlans.clear();
        sendVisioReset();
        // With no players, the visio is still reset, but no run starts and no flag changes.
        if (scenarioPlayers.size() == 0) {
            return;
        }
        startSimulationTimestamp = currentSimulationTimestamp;
        startNanotime = System.nanoTime();

        gisShell.sendTopicToLocal("SIMULATION_STARTED", Boolean.toString(true));

        Iterator<ScenarioPlayer> iter = scenarioPlayers.values().iterator();
        while (iter.hasNext()) {
            ScenarioPlayer elem = iter.next();
            // Each player is put in the running set before it starts, so an end report during
            // startScenario is removed properly.
            runningScenarioPlayers.add(elem);
            elem.startScenario(currentSimulationTimestamp, false);
        }
        scenarioStarted = true;
        updateGuiButtons();
        // Checked at once in case every player ended during start and no entity was created.
        testEndOfScenario();
    }

    /**
     * Same sequence as startScenario, but it announces the fast simulation phase and starts
     * players in fast mode; the phase is switched off again on completion, reset or kill.
     */
    public void startPlanPhase() {
        if (scenarioStarted) {
            return;
        }
        testVisioAgent();
        gisShell.clearHistoryCache();
        knownFlightPlans.clear();
        knownWaypointsPlans.clear();
        sendVisioReset();
        if (scenarioPlayers.size() == 0) {
            return;
        }
        startSimulationTimestamp = currentSimulationTimestamp;
        startNanotime = System.nanoTime();

        gisShell.sendTopicToLocal("FAST_SIMULATION_PHASE", Boolean.toString(true));
        gisShell.sendTopicToLocal("SIMULATION_STARTED", Boolean.toString(true));

        Iterator<ScenarioPlayer> iter = scenarioPlayers.values().iterator();
        while (iter.hasNext()) {
            ScenarioPlayer elem = iter.next();
            runningScenarioPlayers.add(elem);
            elem.startScenario(currentSimulationTimestamp, true);
        }
        scenarioStarted = true;
        fastSimulation = true;
        updateGuiButtons();
        testEndOfScenario();
    }

    /**
     * Replay keeps the recorded flight plans and waypoints, and it does not reset the simulation
     * start values.
     */
    public void startReplay() {
        if (scenarioStarted) {
            return;
        }
        testVisioAgent();
        gisShell.clearHistoryCache();
        sendVisioReset();
        if (scenarioPlayers.size() == 0) {
            return;
        }
        gisShell.sendTopicToLocal("SIMULATION_STARTED", Boolean.toString(true));
        Iterator<ScenarioPlayer> iter = scenarioPlayers.values().iterator();
        while (iter.hasNext()) {
            ScenarioPlayer elem = iter.next();
            runningScenarioPlayers.add(elem);
            elem.startReplay(currentSimulationTimestamp);
        }
        replayStarted = true;
        updateGuiButtons();
        testEndOfScenario();
    }

    public void resetScenario() {
        // Does nothing unless a run or replay is active.
        if (!scenarioStarted && !replayStarted) {
            return;
        }
        canBeReplayed = false;
        scenarioStarted = false;
        replayStarted = false;

        // The not-logged list is taken before any shutdown; those containers get QUIT directly and
        // are then dropped from the administrator.
        Collection<EntityRecord> notLoggedEntities = entityAdministrator.getNotLoggedEntities();
        shutdownEntityContainer(entityAdministrator.getLoggedEntities());
        Command c = getShutdownCommand();
        Iterator<EntityRecord> notLoggedIter = notLoggedEntities.iterator();
        while (notLoggedIter.hasNext()) {
            gisShell.sendTopic(notLoggedIter.next().containerName, "COMMAND", c);
        }
        entityAdministrator.removeNotLoggedEntities();

        // Players are ended and state cleared only after the entity administrator reports no
        // entities left.
        entityAdministrator.waitForNoEntity(new Runnable() {

            public void run() {
                if (fastSimulation) {
                    gisShell.sendTopicToLocal("FAST_SIMULATION_PHASE", Boolean.toString(false));
                    fastSimulation = false;
                }
                Iterator<ScenarioPlayer> iter = scenarioPlayers.values().iterator();
                while (iter.hasNext()) {
                    ScenarioPlayer elem = iter.next();
                    elem.endOfScenario(currentSimulationTimestamp);
                }

                runningScenarioPlayers.clear();
                knownFlightPlans.clear();
                // Reset is disabled at once on the Swing thread, and the full button update
                // follows 1000 ms later as an agent event.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (gui != null) {
                            gui.resetButton.setEnabled(false);
                        }
                    }
                });
                scheduleEvent(new Runnable() {

                    public void run() {
                        updateGuiButtons();
                    }
                }, 1000);

                // Observers are told the run stopped, then the visio is reset.
                gisShell.sendTopicToLocal("SIMULATION_STARTED", Boolean.toString(false));
                sendVisioReset();

            }
        });
    }

    private void sendVisioReset() {
        gisShell.sendTopicToLocal("VISIO_RESET", "");
    }

    private void testVisioAgent() {
        // A subscriber to VISIO_LOGIN_REQUEST means a visio agent assigns object indexes;
        // otherwise a local allocator sized by the configured maximum is used. The maximum is
        // narrowed to short, and configuration must already be set.
        if (gisShell.hasSomeSubscriber("VISIO_LOGIN_REQUEST")) {
            visioAgentRunning = true;
            objectIndexAllocator = null;
        } else {
            visioAgentRunning = false;
            objectIndexAllocator = new ObjectIndexAllocator((short) configuration.getMaxEntities());
        }


    }
}
