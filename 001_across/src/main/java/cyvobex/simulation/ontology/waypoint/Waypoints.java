package cyvobex.simulation.ontology.waypoint;

import java.io.Serializable;

/**
 * The waypoint plan of one entity, sent by its container on VISIO_WAYPOINTS_UPDATE and handed
 * on unread to the visio in VISIO_OFFLINE_WAYPOINTS_UPDATE.
 */
public class Waypoints implements Serializable {
}
