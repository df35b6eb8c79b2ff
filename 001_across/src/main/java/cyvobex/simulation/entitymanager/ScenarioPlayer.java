package cyvobex.simulation.entitymanager;

import cyvobex.simulation.ontology.Configuration;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A scenario driven by simulation time: the main scenario, or a UserScenario's DefClass (which
 * needs a public no-argument constructor). It reports its end by ScenarioControl.endOfScenario.
 */
public interface ScenarioPlayer {

    void setScenarioControl(ScenarioControl scenarioControl);

    void configurationUpdated(Configuration newConfiguration, HashMap<String, String> paramsString, HashMap<String, Double> paramsDouble, HashMap<String, Integer> paramsInteger, HashMap<String, Boolean> paramsBoolean, HashMap<String, Long> paramsLong, HashMap<String, InputStream> files, HashMap<String, Object> objects);

    void startScenario(long startTime, boolean fastSimulation);

    void startReplay(long startTime);

    void simulationTimestampUpdated(long time);

    void endOfScenario(long endTime);

    void dispose();
}
