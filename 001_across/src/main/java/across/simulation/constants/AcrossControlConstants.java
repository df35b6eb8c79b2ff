package across.simulation.constants;

/**
 * Simulation entity control constants
 */
public interface AcrossControlConstants {
	/**
	 * Message content agency -> simulation entity: Destination node.
	 */
	static final String MOVE_TO = "CONTROL_MOVE_TO";

	/**
	 * Simulation entity control: Command for simulation entity to stop.
	 */
	static final String STOP = "CONTROL_STOP";

	/**
	 * Message content simulation entity -> agency: Can not move to destination
	 * node.
	 */
	static final String RESPONSE_BAD_NODE = "CONTROL_RESPONSE_BAD_NODE";

	/**
	 * Message content simulation entity -> agency: Response that simulation
	 * entity has stopped.
	 */
	static final String RESPONSE_STOPPED = "CONTROL_RESPONSE_STOPPED";

	/**
	 * Message content simulation entity -> agency: Simulation entity has
	 * failed.
	 */
	static final String RESPONSE_FAILURE = "CONTROL_RESPONSE_FAILURE";
	
	/**
	 * Control constant for changing SimulationObject
	 */
	static final String CHANGE_SIMULATION_OBJECT = "CONTROL_CHANGE_SIMULATION_OBJECT";
	
	
	/**
	 * Control constant for creating SimulationObject
	 */
	static final String CREATE_SIMULATION_OBJECT = "CONTROL_CREATE_SIMULATION_OBJECT";

	/**
	 * Entity reason to create new entity
	 */
	static final String CREATE_AGENT = "CREATE_AGENT";
	
	/**
	 * Entity reason to remove existing entity
	 */
	static final String REMOVE_AGENT = "REMOVE_AGENT";
}
