package cyvobex.simulation.entitymanager;

import lormero.container.agent.Agent;
import lormero.ontology.ContainerStartup;

import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.flightplan.FlightPlan;

/**
 * What a ScenarioPlayer may ask of the entity manager.
 */
public interface ScenarioControl extends GISShellProvider {

    Agent getOwnerAgent();

    EntityRecord getRunningEntityRecord(String containerName);

    FlightPlan getLastKnowFlightPlan(String containerName);

    /**
     * Starts the entity's container from the startup, or with none for an entity without container.
     */
    void crateNewEntity(EntityRecord entityRecord, ContainerStartup containerStartupConfiguration) throws Exception;

    void removeEntity(String entityName);

    /**
     * Called after the entities due at one time step have been created.
     */
    void entityGroupCreated();

    /**
     * Called by a player that has finished.
     */
    void endOfScenario(ScenarioPlayer scenarioPlayer);

    void logSevere(String msg);

    void logWarning(String msg);
}
