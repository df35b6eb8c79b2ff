/*
 * Runs one accident entity along three paths. init reads the entity's description from its
 * configuration objects and subscribes a listener to the simulation-object topic. The listener
 * either answers a description query or passes an effect to applyEffect. updateEntityState places
 * the object lazily, once the road's nodes are known. The description is state shared by these
 * paths: each effect changes it in place, and it is sent as it stands to each container that asks.
 * After dispose, the disposed flag makes the listener ignore any message that still reaches it.
 */
package across.simulation;

import across.data.Node;
import across.data.simulation.EffectOnSimulationObject;
import across.data.simulation.SimulationObjectDescription;
import across.simulation.constants.AcrossControlConstants;
import across.simulation.constants.AcrossDataConstants;
import across.simulation.constants.AcrossTopicConstants;

import lormero.container.transport.Address;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;
import lormero.visio3D.PlanUpdate;

import cyvobex.simulation.entitysimulator.ControlLink;
import cyvobex.simulation.entitysimulator.EntityBehaviour;
import cyvobex.simulation.entitysimulator.EntityState;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.WorldDimension;

/**
 * Simulation object (an accident) that AcrossScenarioPlayer spawns: it stands halfway along the
 * road of its description's location (once a road vehicle has loaded the map), gives its
 * SimulationObjectDescription to the container that asks for it on TOPIC_SIMULATION_OBJECT
 * (reason SIMULATION_OBJECT_DESCRIPTION, content the object's name) and applies the
 * EffectOnSimulationObject that vehicles send for it (reason CONTROL_CHANGE_SIMULATION_OBJECT).
 * Once nothing is left to repair, the object leaves the simulation.
 */
public class SimulationObjectBehaviour implements EntityBehaviour {

    private ControlLink link;
    private SimulationObjectDescription description;
    private EntityState state;
    /**
     * Set only by dispose; the listener checks it first, so a disposed object neither answers
     * queries nor applies effects.
     */
    private boolean disposed;

    public void init(ControlLink controlLink, EntityRecord entityRecord, WorldDimension worldDimension) {
        link = controlLink;
        // Cast without a check: the configuration object under SIMULATION_OBJECT_DESCRIPTION must
        // be a SimulationObjectDescription, or init fails with ClassCastException.
        description = (SimulationObjectDescription) entityRecord.entityDescriptor.confObjects
                .get(AcrossDataConstants.SIMULATION_OBJECT_DESCRIPTION);
        // Final so that the anonymous listener can reply through the same shell.
        final GISServerService.Shell gisShell = link.getGISShell();
        gisShell.subscribeTopic(AcrossTopicConstants.TOPIC_SIMULATION_OBJECT, new GISTopicServerListenerWithoutLogin() {
            public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {
                if (disposed) {
                    return;
                }
                // Answers only a query that names this object and comes from a named container.
                // The reply goes to that container alone, with the same topic and reason; queries
                // naming other objects are left to their own entities.
                if (AcrossDataConstants.SIMULATION_OBJECT_DESCRIPTION.equals(reason)
                        && description.getName().equals(content) && remoteContainerName != null) {
                    gisShell.sendTopic(remoteContainerName, topic, description, reason);
                } else if (AcrossControlConstants.CHANGE_SIMULATION_OBJECT.equals(reason)
                        && content instanceof EffectOnSimulationObject
                        && description.getName().equals(((EffectOnSimulationObject) content).objectName)) {
                    // Effects are matched by objectName, so one topic carries effects for every
                    // object and each entity applies only its own.
                    applyEffect((EffectOnSimulationObject) content);
                }
            }

            // Hands events that the shell schedules for this listener to the entity's control
            // link.
            public void addEvent(Runnable event) {
                link.addEvent(event);
            }
        });
    }

    /** Adds the effect's differences to the description; no value goes below 0. */
    void applyEffect(EffectOnSimulationObject effect) {
        // Example: a damage of 3.0 with a diff of -5.0 gives max(0, -2.0) = 0.0, while a positive
        // diff raises the value with no upper limit.
        description.setConstructionDamage(Math.max(0, description.getConstructionDamage() + effect.constructionDamageDiff));
        description.setExtentOfFire(Math.max(0, description.getExtentOfFire() + effect.fireDiff));
        description.setInsurgencyLevel(Math.max(0, description.getInsurgencyLevel() + effect.insurgencyDiff));
        // Floors before clamping: 4 wounded with a diff of -1.5 gives floor(2.5) = 2, and a diff
        // of 0.6 gives floor(4.6) = 4, so a rise of less than one is lost.
        description.setNumberOfWounded((int) Math.max(0, Math.floor(description.getNumberOfWounded() + effect.woundedDiff)));
        // Exact comparisons with 0 hold here because each value was clamped to at least 0 above;
        // the entity is destroyed only when all four reach 0.
        if (description.getConstructionDamage() == 0 && description.getExtentOfFire() == 0
                && description.getInsurgencyLevel() == 0 && description.getNumberOfWounded() == 0) {
            link.destroyEntity();
        }
    }

    public EntityState updateEntityState(long elapsedTime, long currentTime) {
        if (state == null) {
            // KNOWN_NODES is filled in road vehicles' init, so both lookups give null until a
            // vehicle whose map holds these nodes has loaded.
            Node start = RoadVehicleBehaviour.KNOWN_NODES.get(description.getLocation().startLocation);
            Node end = RoadVehicleBehaviour.KNOWN_NODES.get(description.getLocation().endLocation);
            if (start == null || end == null) {
                // Returns null and leaves state null, so the next call tries the lookup again.
                return null;
            }
            state = new EntityState();
            // Midpoint of the two nodes: nodes at (0, 0) and (10, 4) place the object at (5, 2).
            // It is computed once, and the object never moves afterwards.
            state.position.x = (start.getX() + end.getX()) / 2;
            state.position.y = (start.getY() + end.getY()) / 2;
        }
        return state;
    }

    /**
     * Control messages are ignored; effects reach the object only through the topic listener.
     */
    public void control(Object content, String reason) {
    }

    public void entityCrashed(EntityBehaviour other, long timestamp) {
    }

    public PlanUpdate getPlanUpdate(boolean removeOld) {
        return null;
    }

    public void dispose() {
        // Only the flag is set: the listener stays subscribed and returns at once on any later
        // topic.
        disposed = true;
    }
}
