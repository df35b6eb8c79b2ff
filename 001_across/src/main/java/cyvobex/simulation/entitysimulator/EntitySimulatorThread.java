package cyvobex.simulation.entitysimulator;

import lormero.container.transport.Address;
import lormero.ontology.LormeroParam;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;

import cyvobex.simulation.global.EntitiesPositionInfo;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.Sensor;
import cyvobex.simulation.ontology.SensorDescription;
import cyvobex.simulation.ontology.SensoryData;
import cyvobex.simulation.ontology.SensoryDataRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Clock of the EntitySimulatorAgent. Every SimulationCyclePeriod ms it advances the simulation
 * time by the real time elapsed x speed code / 4096 (0 stops it) and calls updatePositions; in the
 * fast plan phase it advances one cycle period per millisecond. It also plays the sensors: each
 * new position frame sends every entity that registered spherical sensors (REGISTER_SENSOR) the
 * entities within their ranges (SENSORY_DATA), and two entities closer than the smaller of their
 * crash ranges are reported once as ENTITY_CRASH.
 */
public class EntitySimulatorThread extends Thread implements GISTopicServerListenerWithoutLogin {

    private final EntitySimulatorAgent agent;

    private int speedCode = 4096;
    private boolean paused = false;
    private boolean planPhase = false;
    private boolean configured = false;
    private boolean disposed = false;
    /**
     * Simulation time in ms and the real time it was advanced to.
     */
    private double simulationTime = 0;
    private long lastRealTime = System.currentTimeMillis();

    /**
     * Logged entities, registered sensors by container and reported crash pairs, guarded by the
     * agent's monitor.
     */
    private final HashMap<String, EntityRecord> entities = new HashMap<>();
    private final HashMap<String, LinkedHashSet<SensorDescription>> sensors = new HashMap<>();
    private final HashSet<List<String>> crashedPairs = new HashSet<>();
    private long lastSensedTimestamp = -1;

    public EntitySimulatorThread(EntitySimulatorAgent agent) {
        super(agent.getContainer().getContainerName() + ": " + agent.getName() + ": simulation thread");
        this.agent = agent;
        setDaemon(true);
        agent.gisShell.subscribeTopic("REGISTER_SENSOR", this);
        agent.gisShell.subscribeTopic("ENTITY_LOGGED", this);
        agent.gisShell.subscribeTopic("ENTITY_LOGOUT", this);
        // Frames are sensed at once, on the thread that publishes them and holds the agent's monitor.
        agent.gisShell.subscribeTopic("POSITION_UPDATE", new GISTopicServerListenerWithoutLogin() {

            public void handleTopic(String topic, Object content, String reason, String remoteContainerName,
                    Address remoteClientAddress) {
                if (content != null) {
                    sense((EntitiesPositionInfo) content);
                }
            }

            public void addEvent(Runnable e) {
                e.run();
            }
        });
        start();
    }

    /**
     * @param speedCode 4096 = normal speed; other codes than 0 (stopped) are kept within the
     *                  slider's range 1/10 x to 10 x (409 to 40960)
     */
    public synchronized void setSpeedCode(int speedCode) {
        advance();
        this.speedCode = speedCode <= 0 ? 0 : Math.min(Math.max(speedCode, 409), 40960);
        notifyAll();
    }

    public synchronized int getSpeedCode() {
        return speedCode;
    }

    public synchronized void setPaused(boolean paused) {
        advance();
        this.paused = paused;
        notifyAll();
    }

    /**
     * The configuration has been received: the clock may run.
     */
    public synchronized void configurationChanged() {
        advance();
        configured = true;
        notifyAll();
    }

    public synchronized void swithSimulationPlanPhase(boolean on) {
        advance();
        planPhase = on;
        notifyAll();
    }

    public synchronized void dispose() {
        disposed = true;
        notifyAll();
    }

    private boolean isRunning() {
        return configured && !paused && (speedCode != 0 || planPhase);
    }

    /**
     * Moves the simulation time to the present real time.
     */
    private void advance() {
        long now = System.currentTimeMillis();
        if (isRunning() && !planPhase) {
            simulationTime += (now - lastRealTime) * speedCode / 4096.0;
        }
        lastRealTime = now;
    }

    @Override
    public void run() {
        try {
            while (true) {
                long clock;
                synchronized (this) {
                    while (!disposed && !isRunning()) {
                        wait();
                    }
                    if (disposed) {
                        return;
                    }
                    advance();
                    if (planPhase) {
                        simulationTime += agent.configuration.getSimulationCyclePeriod();
                    }
                    clock = (long) simulationTime;
                }
                // Called without this monitor: the agent calls the setters holding its own.
                agent.updatePositions(clock);
                synchronized (this) {
                    if (!disposed) {
                        wait(planPhase ? 1 : Math.max(1, agent.configuration.getSimulationCyclePeriod()));
                    }
                }
            }
        } catch (InterruptedException ex) {
            // disposed
        }
    }

    public void handleTopic(String topic, Object content, String reason, String remoteContainerName,
            Address remoteClientAddress) {
        synchronized (agent) {
            if (topic.equals("ENTITY_LOGGED") && remoteContainerName == null) {
                EntityRecord er = (EntityRecord) content;
                entities.put(er.containerName, er);
            } else if (topic.equals("ENTITY_LOGOUT") && remoteContainerName == null) {
                String name = ((EntityRecord) content).containerName;
                entities.remove(name);
                sensors.remove(name);
                crashedPairs.removeIf(pair -> pair.contains(name));
            } else if (topic.equals("REGISTER_SENSOR") && remoteContainerName != null) {
                SensorDescription sd = (SensorDescription) content;
                if (!"spherical".equals(sd.getSensorType()) || Double.isNaN(getRange(sd))) {
                    agent.logWarning("Unsupported sensor of " + remoteContainerName + ": " + sd);
                    return;
                }
                sensors.computeIfAbsent(remoteContainerName, k -> new LinkedHashSet<>()).add(sd);
            }
        }
    }

    public void addEvent(Runnable e) {
        agent.addEvent(e);
    }

    /**
     * @return the range of a spherical sensor, its first parameter, or NaN when it has none
     */
    private static double getRange(SensorDescription sd) {
        try {
            LormeroParam range = sd.getLormeroParam().get(0);
            return Double.parseDouble(range.getValue());
        } catch (RuntimeException ex) {
            return Double.NaN;
        }
    }

    private static double distance(EntitiesPositionInfo frame, int a, int b) {
        double dx = frame.x[a] - frame.x[b];
        double dy = frame.y[a] - frame.y[b];
        double dz = frame.z[a] - frame.z[b];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Sends the sensory data and reports the crashes of a new frame. Entities without a position
     * in the frame (NaN) are neither seen nor crash.
     */
    void sense(EntitiesPositionInfo frame) {
        if (frame.simulationTimestamp == lastSensedTimestamp) {
            return;
        }
        lastSensedTimestamp = frame.simulationTimestamp;
        List<EntityRecord> placed = new ArrayList<>();
        for (EntityRecord er : entities.values()) {
            if (er.indexToSlotArray < frame.x.length && !Double.isNaN(frame.x[er.indexToSlotArray])) {
                placed.add(er);
            }
        }
        for (Map.Entry<String, LinkedHashSet<SensorDescription>> e : sensors.entrySet()) {
            EntityRecord owner = entities.get(e.getKey());
            if (!placed.contains(owner)) {
                continue;
            }
            int o = owner.indexToSlotArray;
            SensoryData data = new SensoryData();
            data.simulationTimestamp = frame.simulationTimestamp;
            for (SensorDescription sd : e.getValue()) {
                Sensor sensor = new Sensor();
                sensor.sensorID = sd.getSensorID();
                double range = getRange(sd);
                for (EntityRecord target : placed) {
                    int t = target.indexToSlotArray;
                    double d = distance(frame, o, t);
                    if (target == owner || d > range || d > target.entityDescriptor.typeDescriptor.visibilityRange
                            || Math.random() * 100 < target.entityDescriptor.typeDescriptor.visibilityFailurePct) {
                        continue;
                    }
                    SensoryDataRecord sdr = new SensoryDataRecord();
                    sdr.ownerX = frame.x[o];
                    sdr.ownerY = frame.y[o];
                    sdr.ownerZ = frame.z[o];
                    sdr.targetX = frame.x[t];
                    sdr.targetY = frame.y[t];
                    sdr.targetZ = frame.z[t];
                    sdr.targetContainerName = target.containerName;
                    sdr.targetEntityType = target.entityDescriptor.typeDescriptor.typeName;
                    sensor.sensoryDataRecord.add(sdr);
                }
                data.sensor.add(sensor);
            }
            agent.gisShell.sendTopic(e.getKey(), "SENSORY_DATA", data);
        }
        for (int i = 0; i < placed.size(); i++) {
            for (int j = i + 1; j < placed.size(); j++) {
                EntityRecord a = placed.get(i);
                EntityRecord b = placed.get(j);
                // An entity and the entities linked to it share one position and never crash.
                String rootA = a.linkedToContainerName != null ? a.linkedToContainerName : a.containerName;
                String rootB = b.linkedToContainerName != null ? b.linkedToContainerName : b.containerName;
                double crashRange = Math.min(a.entityDescriptor.typeDescriptor.crashRange,
                        b.entityDescriptor.typeDescriptor.crashRange);
                if (rootA.equals(rootB) || distance(frame, a.indexToSlotArray, b.indexToSlotArray) >= crashRange) {
                    continue;
                }
                List<String> pair = new ArrayList<>();
                Collections.addAll(pair, a.containerName, b.containerName);
                Collections.sort(pair);
                // The agent takes a crash whose content sorts first.
                if (crashedPairs.add(pair)) {
                    agent.gisShell.sendTopicToLocal("ENTITY_CRASH", pair.get(0), pair.get(1));
                }
            }
        }
    }
}
