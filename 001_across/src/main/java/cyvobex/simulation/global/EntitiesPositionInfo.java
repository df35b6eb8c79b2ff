package cyvobex.simulation.global;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Positions of all entities at one simulation time, published on POSITION_UPDATE. Each entity
 * has a slot (EntityRecord.indexToSlotArray); an empty slot has visioId -1 and NaN values.
 */
public class EntitiesPositionInfo implements Serializable {

    public long simulationTimestamp;
    public double[] x, y, z, pitch, roll, yaw;
    public short[] visioId;
    public double[][] userState;

    public EntitiesPositionInfo(int slots, int numUserStateValues) {
        changeNumberOfSlots(slots, numUserStateValues);
    }

    /**
     * Reallocates the arrays for the given sizes; all slots become empty.
     */
    public void changeNumberOfSlots(int slots, int numUserStateValues) {
        x = new double[slots];
        y = new double[slots];
        z = new double[slots];
        pitch = new double[slots];
        roll = new double[slots];
        yaw = new double[slots];
        visioId = new short[slots];
        userState = new double[slots][numUserStateValues];
        clear();
    }

    public void clear() {
        for (double[] a : new double[][]{x, y, z, pitch, roll, yaw}) {
            Arrays.fill(a, Double.NaN);
        }
        Arrays.fill(visioId, (short) -1);
        for (double[] a : userState) {
            Arrays.fill(a, Double.NaN);
        }
    }
}
