package across.simulation.constants;

/**
 * Simulation topic constants
 */
public interface AcrossTopicConstants {
	/**
	 * For requesting weather updates
	 */
	static final String TOPIC_WEATHER_UPDATE_REQUEST = "TOPIC_WEATHER_UPDATE_REQUEST";

	/**
	 * Weather update topic
	 */
	static final String TOPIC_WEATHER_UPDATE = "TOPIC_WEATHER_UPDATE";

	/**
	 * Auxiliary topic for sending visibility changes caused by disaster.
	 */
	static final String TOPIC_DISASTER_VISIBILITY = "TOPIC_DISASTER_VISIBILITY";

	/**
	 * For creating of simulation objects by ScenarioControl to ScenarioPlayer
	 */
	static final String TOPIC_SIMULATION_OBJECT = "TOPIC_SIMULATION_OBJECT";
	
	/**
	 * For creating | removing agents
	 */
	static final String TOPIC_AGENT = "TOPIC_AGENT";
}
