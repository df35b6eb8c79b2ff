package cyvobex.simulation.entitysimulator;

import lormero.visio3D.PlanUpdate;

import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.WorldDimension;

/**
 * Simulation of one entity, named by its type's SimulationClass and created by the
 * EntitySimulatorAgent with a public no-argument constructor. All calls come from the agent under
 * its monitor.
 */
public interface EntityBehaviour {

    /**
     * Called once, before any other call.
     * @param controlLink link back to the simulator
     * @param entityRecord record of the simulated entity
     * @param worldDimension world of the simulation
     */
    void init(ControlLink controlLink, EntityRecord entityRecord, WorldDimension worldDimension) throws Exception;

    /**
     * Advances the entity.
     * @param elapsedTime simulation milliseconds since the previous call, 0 for the initial state
     * @param currentTime simulation time in milliseconds
     * @return the new state, or null when the entity has no position
     */
    EntityState updateEntityState(long elapsedTime, long currentTime);

    /**
     * A command the entity sent on ENTITY_CONTROL; answers go through ControlLink.sendControlResponse.
     */
    void control(Object content, String reason);

    /**
     * The entity crashed.
     * @param other behaviour of the other entity, or null when it has none
     * @param timestamp simulation time in milliseconds
     */
    void entityCrashed(EntityBehaviour other, long timestamp);

    /**
     * @param removeOld true when the receiver drops the previously sent segments
     * @return the plan for the visio, or null when there is none
     */
    PlanUpdate getPlanUpdate(boolean removeOld);

    /**
     * The entity logged out.
     */
    void dispose();
}
