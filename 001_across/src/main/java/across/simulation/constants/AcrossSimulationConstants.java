package across.simulation.constants;

/**
 * Simulation constants
 */
public interface AcrossSimulationConstants {
	/**
	 * Key of the simulation object description
	 */
	static final String OBJECT_DESCRIPTION = AcrossDataConstants.SIMULATION_OBJECT_DESCRIPTION;
}
