package cyvobex.vecmath;

/**
 * Mutable point in 3-D space, with the operations the flight plans use.
 */
public class Point3d {

    public double x;
    public double y;
    public double z;

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Point3d p) {
        set(p.x, p.y, p.z);
    }

    /**
     * this = this + v
     */
    public void add(Vector3d v) {
        set(x + v.x, y + v.y, z + v.z);
    }

    /**
     * this = p + v
     */
    public void add(Point3d p, Vector3d v) {
        set(p.x + v.x, p.y + v.y, p.z + v.z);
    }

    /**
     * this = this + s * v
     */
    public void addScaled(double s, Vector3d v) {
        set(x + s * v.x, y + s * v.y, z + s * v.z);
    }
}
