package across.simulation.constants;

/**
 * Simulation entity constants
 */
public interface AcrossEntityConstants {
	/**
	 * Type of entity
	 */
	static final String SIMULATION_OBJECT_TYPE = "SIMULATION_OBJECT_TYPE";
}
