/*
 * Declares one version accessor; FlightPlan returns planVersion, -1 by default.
 */
package cyvobex.simulation.ontology.flightplan;

public interface EntitycontrolPlan {
    int getPlanVersion();
}
