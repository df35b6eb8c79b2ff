package cyvobex.simulation.entitysimulator;

import lormero.visio3D.PlanUpdate;

import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.WorldDimension;

/**
 * Behaviour of entity types without a SimulationClass ("VOID"): the entity has no position, is
 * never moved and ignores commands.
 */
public class VoidBehaviour implements EntityBehaviour {

    public void init(ControlLink controlLink, EntityRecord entityRecord, WorldDimension worldDimension) {
    }

    public EntityState updateEntityState(long elapsedTime, long currentTime) {
        return null;
    }

    public void control(Object content, String reason) {
    }

    public void entityCrashed(EntityBehaviour other, long timestamp) {
    }

    public PlanUpdate getPlanUpdate(boolean removeOld) {
        return null;
    }

    public void dispose() {
    }
}
