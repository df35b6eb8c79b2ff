package across.simulation.constants;

/**
 * Visio constants
 */
public interface AcrossVisioConstants {
	/**
	 * Visio's configuration
	 */
	static final String VISIO_CONFIGURATION = "VISIO_CONFIGURATION";

	/**
	 * Texture to use in Visio
	 */
	static final String ENTITY_VISIO_TEXTURE = "ENTITY_VISIO_TEXTURE";

	/**
	 * Model to use in Visio
	 */
	static final String ENTITY_VISIO_OBJECT = "ENTITY_VISIO_OBJECT";

	/**
	 * Name to use in Visio
	 */
	static final String ENTITY_VISIO_NAME = "ENTITY_VISIO_NAME";
}
