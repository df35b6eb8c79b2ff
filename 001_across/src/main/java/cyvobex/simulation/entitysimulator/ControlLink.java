package cyvobex.simulation.entitysimulator;

import lormero.service.gis.server.GISServerService;

/**
 * Link of an EntityBehaviour back to the EntitySimulatorAgent.
 */
public interface ControlLink {

    GISServerService.Shell getGISShell();

    /**
     * Sends ENTITY_CONTROL to the entity and its linked entities and remembers it for containers
     * that log in later.
     */
    void sendControlResponse(Object content, String reason);

    /**
     * Asks (once) for the entity to be destroyed.
     */
    void destroyEntity();

    /**
     * Sends the whole plan to the visio subscribers.
     */
    void redistributePlanUpdate();

    /**
     * Sends the plan to the visio subscribers, keeping their old segments.
     */
    void redistributePlanUpdateDifferental();

    /**
     * Runs the event later on the simulator agent's thread.
     */
    void addEvent(Runnable event);

    /**
     * Reports (once) that the entity left the world.
     */
    void entityOutOfWorld();
}
