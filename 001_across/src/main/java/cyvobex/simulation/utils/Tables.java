package cyvobex.simulation.utils;

/**
 * Precomputed sine and cosine tables for behaviours; a full circle is split into the given number
 * of steps (3600 gives 0.1 degree steps).
 */
public class Tables {

    /**
     * sin[i] = sin(2 * PI * i / steps)
     */
    public static double[] sin = new double[0];
    /**
     * cos[i] = cos(2 * PI * i / steps)
     */
    public static double[] cos = new double[0];

    /**
     * @param sinSteps steps of the sine table
     * @param cosSteps steps of the cosine table
     */
    public static synchronized void initTables(int sinSteps, int cosSteps) {
        sin = new double[sinSteps];
        for (int i = 0; i < sinSteps; i++) {
            sin[i] = Math.sin(2 * Math.PI * i / sinSteps);
        }
        cos = new double[cosSteps];
        for (int i = 0; i < cosSteps; i++) {
            cos[i] = Math.cos(2 * Math.PI * i / cosSteps);
        }
    }
}
