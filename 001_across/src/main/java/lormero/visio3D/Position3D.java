/*
 * Holds an object's 3D position and its three Euler angles. Any setter that changes a value raises
 * positionUpdated. Equal values, or the Double.MAX_VALUE sentinel for angles, leave both the value
 * and the flag alone.
 */
package lormero.visio3D;

public final class Position3D {
    /**
     * The index is fixed at construction, unlike the position and angle fields.
     */
    public final short objectIndex;

    public boolean logged;
    public boolean positionUpdated;

    // position
    public double X;
    public double Y;
    public double Z;
    
    // Euler angles [rad]
    public double angle1;
    public double angle2;
    public double angle3;

    public Position3D(short objectIndex){
        this.objectIndex = objectIndex;
        logged = true;
        positionUpdated = true;
    }


    public void setNewPosition(double X, double Y, double Z){
        // A change in any one coordinate is enough to store all three and raise the flag.
        if(this.X == X && this.Y == Y && this.Z == Z) return;

        this.X = X;
        this.Y = Y;
        this.Z = Z;
        positionUpdated = true;
    }

    public void setNewAngle1(double angle1){
        // Double.MAX_VALUE means "no angle given"; the same rule holds for angle2 and angle3.
        if(angle1 == Double.MAX_VALUE) return;

        if(this.angle1 != angle1){
            this.angle1 = angle1;
            positionUpdated = true;
        }
    }

    public void setNewAngle2(double angle2){
        if(angle2 == Double.MAX_VALUE) return;

        if(this.angle2 != angle2){
            this.angle2 = angle2;
            positionUpdated = true;
        }
    }

    public void setNewAngle3(double angle3){
        if(angle3 == Double.MAX_VALUE) return;

        if(this.angle3 != angle3){
            this.angle3 = angle3;
            positionUpdated = true;
        }
    }
}
