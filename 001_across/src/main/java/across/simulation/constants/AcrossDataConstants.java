package across.simulation.constants;

/**
 * Simulation data constants
 */
public interface AcrossDataConstants {

	/**
	 * Key: list of map nodes
	 */
	static final String MAP_NODES = "MAP_NODES";

	/**
	 * Key: list of map arcs
	 */
	static final String MAP_ARCS = "MAP_ARCS";

	/**
	 * Key: list of map distances
	 */
	static final String MAP_DISTANCES = "MAP_DISTANCES";

	/**
	 * Key: planbase
	 */
	static final String PLANBASE = "PLANBASE";

	/**
	 * Key: configuration of simulation objects
	 */
	static final String SIMULATION_OBJECTS_CONFIGURATION = "SIMULATION_OBJECTS_CONFIGURATION";

	/**
	 * Parameter for disaster area polygon
	 */
	static final String DISASTER_AREA = "DISASTER_AREA";

	/**
	 * Disaster configuration
	 */
	static final String DISASTER_CONFIG = "DISASTER_CONFIG";

	/**
	 * Start node for entities
	 */
	static final String ENTITY_START_NODE = "ENTITY_START_NODE";

	/**
	 * Sensor range of driver entity
	 */
	static final String DRIVER_SENSOR_RANGE = "DRIVER_SENSOR_RANGE";

	/**
	 * Minimal lot size for Location entities
	 */
	static final String LOCATION_MIN_LOT_SIZE = "LOCATION_MIN_LOT_SIZE";

	/**
	 * Seconds per day for Location entities
	 */
	static final String LOCATION_SECONDS_PER_DAY = "SECONDS_PER_DAY";

	/**
	 * Sensor range of Location entities
	 */
	static final String LOCATION_SENSOR_RANGE = "LOCATION_SENSOR_RANGE";

	/**
	 * Vicinity range of Location entities
	 */
	static final String LOCATION_VICINITY_RANGE = "LOCATION_VICINITY_RANGE";

	/**
	 * Transporter parameters
	 */
	static final String TRANSPORTER_PRIVATE_PARAMS = "TRANSPORTER_PRIVATE_PARAMS";

	/**
	 * Transporter parameters
	 */
	static final String TRANSPORTER_PUBLIC_PARAMS = "TRANSPORTER_PUBLIC_PARAMS";

	/**
	 * Transporter parameter
	 */
	static final String TRANSPORTER_SUBCONTRACT_ALLOWED = "TRANSPORTER_SUBCONTRACT_ALLOWED";

	/**
	 * Transporter parameter - alliance name
	 */
	static final String TRANSPORTER_PARAM_ALLIANCE_NAME = "TRANSPORTER_PARAM_ALLIANCE_NAME";

	/**
	 * Vehicles parameter - velocity
	 */
	static final String VEHICLE_VELOCITY = "VEHICLE_VELOCITY";

	/**
	 * Vehicles parameter - consumption
	 */
	static final String VEHICLE_CONSUMPTION = "VEHICLE_CONSUMPTION";

	/**
	 * Vehicles parameter - capacity
	 */
	static final String VEHICLE_CAPACITY = "VEHICLE_CAPACITY";

	/**
	 * Vehicle effect parameter
	 */
	static final String VEHICLE_EFFECT = "VEHICLE_EFFECT";

	/**
	 * Vehicle effect on speed parameter
	 */
	static final String VEHICLE_EFFECT_SPEED = "VEHICLE_EFFECT_SPEED";

	/**
	 * Name of Emergency centre planner agent
	 */
	static final String EMERGENCY_CENTRE_PLANNER_NAME = "EMERGENCY_CENTRE_PLANNER_NAME";

	/**
	 * SimulationObject's description
	 */
	static final String SIMULATION_OBJECT_DESCRIPTION = "SIMULATION_OBJECT_DESCRIPTION";

}
