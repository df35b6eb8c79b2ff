package cyvobex.simulation.entitysimulator;

import cyvobex.vecmath.Point3d;

/**
 * State of an entity returned by EntityBehaviour.updateEntityState; angles are in radians.
 */
public class EntityState {

    public Point3d position = new Point3d();
    public double pitch;
    public double roll;
    public double yaw;
    /**
     * Values shown to the visio; missing ones are sent as NaN.
     */
    public double[] userState = new double[0];
}
