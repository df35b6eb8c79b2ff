package cyvobex.simulation.global;

import cyvobex.simulation.ontology.VisibilityCategory;

/**
 * Constants shared by the simulation server.
 */
public class Constants {

    /**
     * Default visibility category of an entity: seen from any distance, never missed.
     */
    public static final VisibilityCategory ALWAYS_VISIBLE = new VisibilityCategory();

    static {
        ALWAYS_VISIBLE.setName("ALWAYS_VISIBLE");
        ALWAYS_VISIBLE.setVisibilityRange(Double.POSITIVE_INFINITY);
        ALWAYS_VISIBLE.setFailurePct(0.0);
    }
}
