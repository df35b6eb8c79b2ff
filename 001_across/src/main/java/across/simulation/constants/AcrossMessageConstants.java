package across.simulation.constants;

/**
 * Entity message constants
 */
public interface AcrossMessageConstants {
	/**
	 * Agent message - public info request message type
	 */
	static final String PUBLIC_INFO_REQUEST = "PUBLIC_INFO_REQUEST";

	/**
	 * order for transporter to schedule driver
	 */
	static final String SCHEDULE_EMERGENCY_DRIVER = "SCHEDULE_EMERGENCY_DRIVER";

	/**
	 * cancel driver's schedule
	 */
	static final String CANCEL_DRIVER_SCHEDULE = "CANCEL_DRIVER_SCHEDULE";

	/**
	 * order for transporter to schedule new transport of emergency material
	 */
	static final String SCHEDULE_EMERGENCY_MATERIAL = "SCHEDULE_EMERGENCY_MATERIAL";

	/**
	 * cancel material transport
	 */
	static final String CANCEL_MATERIAL_SCHEDULE = "CANCEL_MATERIAL_SCHEDULE";

	/**
	 * Accident handling protocol constant
	 */
	static final String ACCIDENT_HANDLING_RESOLUTION_PROTOCOL = "ACCIDENT_HANDLING_RESOLUTION_PROTOCOL";
}
