/*
 * Holds an object's 2D position and bearing. It raises positionUpdated whenever either one
 * changes.
 */
package lormero.visio3D;

public class Position2D {
    public short objectIndex;
    public boolean logged;
    public boolean positionUpdated;

    public double X;
    public double Y;
    public double bearing;
    
    public Position2D(short objectIndex, double startBearing){
        this.objectIndex = objectIndex;
        this.bearing = startBearing;
        logged = true;
        positionUpdated = true;
    }
    
    
    public void setNewPosition(double X, double Y){
        if(this.X == X && this.Y == Y) return;

        this.X = X;
        this.Y = Y;
        positionUpdated = true;
    }

    public void setNewBearing(double bearing){
        // Double.MAX_VALUE means "no bearing given" and leaves the current bearing untouched.
        if(bearing == Double.MAX_VALUE) return;

        if(this.bearing != bearing){
            this.bearing = bearing;
            positionUpdated = true;
        }
    }
}
