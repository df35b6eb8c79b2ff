/*
 * Names the string topics that servers use to label messages to one another. Fields declared in an
 * interface are implicitly public, static and final, so any implementing class or static reference
 * can use them. Most values repeat the constant name without its TOPIC_ prefix. Many topics come
 * in pairs that share a stem: a data topic with a _REQUEST partner, or a _REQUEST and _RESPONSE
 * couple. Renaming a constant leaves the string it carries unchanged, while editing a string
 * changes the topic itself.
 */
package cyvobex.simulation.global;

/**
 * Collection of topic definitions used by servers for communication.
 */
public interface ServerServerTopicConstants {


    /**
     * Data and request pair, e.g. CONFIGURATION and CONFIGURATION_REQUEST.
     */
    static final String TOPIC_CONFIGURATION = "CONFIGURATION";
    static final String TOPIC_CONFIGURATION_REQUEST = "CONFIGURATION_REQUEST";

    /**
     * Here the constant name is shortened, but the value spells CONFIGURATION out in full, e.g.
     * TOPIC_CONF_FILE carries "CONFIGURATION_FILE".
     */
    static final String TOPIC_CONF_FILE = "CONFIGURATION_FILE";
    static final String TOPIC_CONF_FILE_REQUEST = "CONFIGURATION_FILE_REQUEST";

    static final String TOPIC_CONF_OBJECT = "CONFIGURATION_OBJECT";
    static final String TOPIC_CONF_OBJECT_REQUEST = "CONFIGURATION_OBJECT_REQUEST";

    /**
     * This pair uses _REQUEST and _RESPONSE instead of a bare data topic.
     */
    static final String TOPIC_LOAD_LIBRARY_RESPONSE = "LOAD_LIBRARY_RESPONSE";
    static final String TOPIC_LOAD_LIBRARY_REQUEST = "LOAD_LIBRARY_REQUEST";

    /**
     * Single topic with no request or response partner.
     */
    static final String TOPIC_KILL_ALL = "KILL_ALL";

    static final String TOPIC_POSITION_UPDATE = "POSITION_UPDATE";
    static final String TOPIC_POSITION_UPDATE_REQUEST = "POSITION_UPDATE_REQUEST";

    static final String TOPIC_POSITION_DISTANCE_UPDATE = "POSITION_DISTANCE_UPDATE";
    static final String TOPIC_POSITION_DISTANCE_UPDATE_REQUEST = "POSITION_DISTANCE_UPDATE_REQUEST";

    static final String TOPIC_VISIO_AUX_MAKE_LINE = "VISIO_AUX_MAKE_LINE";
    static final String TOPIC_VISIO_AUX_HIDE_LINE = "VISIO_AUX_HIDE_LINE";

    /**
     * Login uses a _REQUEST and _RESPONSE pair, while logout is a single topic.
     */
    static final String TOPIC_VISIO_LOGIN_REQUEST = "VISIO_LOGIN_REQUEST";
    static final String TOPIC_VISIO_LOGIN_RESPONSE = "VISIO_LOGIN_RESPONSE";
    static final String TOPIC_VISIO_LOGOUT = "VISIO_LOGOUT";

    static final String TOPIC_ENTITY_LOGGED = "ENTITY_LOGGED";
    static final String TOPIC_ENTITY_LOGOUT = "ENTITY_LOGOUT";
    static final String TOPIC_CURRENT_ENTITIES = "CURRENT_ENTITIES";
    static final String TOPIC_CURRENT_ENTITIES_REQUEST = "CURRENT_ENTITIES_REQUEST";

    static final String TOPIC_VISIO_VISIBILITY_UPDATE = "VISIO_VISIBILITY_UPDATE";

    static final String TOPIC_ENTITY_CRASH = "ENTITY_CRASH";
    static final String TOPIC_DESTROY_ENTITY = "DESTROY_ENTITY";
    static final String TOPIC_ENTITY_OUT_OF_WORLD = "ENTITY_OUT_OF_WORLD";

    static final String TOPIC_VISIO_SEND_FLIGHT_PLAN_START = "VISIO_SEND_FLIGHT_PLAN_START";
    static final String TOPIC_VISIO_SEND_FLIGHT_PLAN_STOP = "VISIO_SEND_FLIGHT_PLAN_STOP";

    static final String TOPIC_VISIO_SET_SIMULATION_SPEED = "VISIO_SET_SIMULATION_SPEED";
    /**
     * Speed reset has its own _REQUEST partner, while setting the speed does not.
     */
    static final String TOPIC_VISIO_RESET_SIMULATION_SPEED = "VISIO_RESET_SIMULATION_SPEED";
    static final String TOPIC_VISIO_RESET_SIMULATION_SPEED_REQUEST = "VISIO_RESET_SIMULATION_SPEED_REQUEST";

    static final String TOPIC_VISIO_RESEND_FLIGHT_PLAN = "VISIO_RESEND_FLIGHT_PLAN";
    static final String TOPIC_VISIO_FLIGHT_PLAN_UPDATE = "VISIO_FLIGHT_PLAN_UPDATE";

    static final String TOPIC_FLIGHT_PLAN_UPDATE = "FLIGHT_PLAN_UPDATE";
    static final String TOPIC_CURRENT_FLIGHT_PLANS = "CURRENT_FLIGHT_PLANS";
    static final String TOPIC_CURRENT_FLIGHT_PLANS_REQUEST = "CURRENT_FLIGHT_PLANS_REQUEST";

    static final String TOPIC_SIMULATION_TIME_UPDATE = "SIMULATION_TIME_UPDATE";
    static final String TOPIC_SIMULATION_TIME_UPDATE_REQUEST = "SIMULATION_TIME_UPDATE_REQUEST";

    static final String TOPIC_FAST_SIMULATION_PHASE = "FAST_SIMULATION_PHASE";

    static final String TOPIC_VISIO_RESET = "VISIO_RESET";

    static final String TOPIC_VISIO_OFFLINE_WAYPOINTS_UPDATE = "VISIO_OFFLINE_WAYPOINTS_UPDATE";

    static final String TOPIC_VISIO_DEFINE_ZONE_MESH = "VISIO_DEFINE_ZONE_MESH";

    static final String TOPIC_SIMULATION_STARTED = "SIMULATION_STARTED";

    static final String TOPIC_ENTITY_CREATION_PAUSE_SIMULATION = "ENTITY_CREATION_PAUSE_SIMULATION";

    static final String TOPIC_EDITING_PAUSE = "EDITING_PAUSE";

}
