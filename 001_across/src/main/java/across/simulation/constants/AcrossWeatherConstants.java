package across.simulation.constants;

/**
 * Simulation weather constants
 */
public interface AcrossWeatherConstants {
	/**
	 * Weather disaster is coming at particular location.
	 */
	static final String WEATHER_DISASTER_START = "WEATHER_DISASTER_START";

	/**
	 * Weather disaster is present at particular location.
	 */
	static final String WEATHER_DISASTER_IS = "WEATHER_DISASTER_IS";

	/**
	 * Weather disaster is finished at particular location.
	 */
	static final String WEATHER_DISASTER_END = "WEATHER_DISASTER_END";
}
