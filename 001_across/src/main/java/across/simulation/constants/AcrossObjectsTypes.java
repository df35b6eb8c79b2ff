package across.simulation.constants;

/**
 * Object constants
 */
public interface AcrossObjectsTypes {
	/**
	 * Road obstacle in Across Object type
	 */
	static final String ROAD_OBSTACLE = "ROAD_OBSTACLE";

	/**
	 * Location damage in Across Object type
	 */
	static final String LOCATION_DAMAGE = "LOCATION_DAMAGE";
}
