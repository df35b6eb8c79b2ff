/*
 * Mutable holder of two doubles with getters and setters. toString prints them as [x, y], for
 * example [1.0, 2.5].
 */
package across.util.skn.util.membership;

/**
 * A pair of doubles (x, y).
 */
public class PairDouble {

    protected double x;
    protected double y;

    public PairDouble(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + "]";
    }
}
