package cyvobex.vecmath;

/**
 * Mutable vector in 3-D space, with the operations the flight plans use.
 */
public class Vector3d {

    public double x;
    public double y;
    public double z;

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector3d v) {
        set(v.x, v.y, v.z);
    }

    /**
     * this = a x b
     */
    public void cross(Vector3d a, Vector3d b) {
        set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    /**
     * Scales this vector to unit length.
     */
    public void normalize() {
        normalize(1.0);
    }

    /**
     * Scales this vector to the given length; a negative length also reverses it.
     */
    public void normalize(double length) {
        scale(length / Math.sqrt(x * x + y * y + z * z));
    }

    public void scale(double s) {
        set(s * x, s * y, s * z);
    }

    /**
     * this = s * v
     */
    public void scale(double s, Vector3d v) {
        set(s * v.x, s * v.y, s * v.z);
    }

    /**
     * this = this + s * v
     */
    public void addScaled(double s, Vector3d v) {
        set(x + s * v.x, y + s * v.y, z + s * v.z);
    }

    public void negate() {
        scale(-1.0);
    }

    /**
     * this = a - b
     */
    public void sub(Point3d a, Point3d b) {
        set(a.x - b.x, a.y - b.y, a.z - b.z);
    }
}
