/*
 * Tracks a car's planar position and derives its heading, wheel spin and steering from how it
 * moves. Each new point sets the bearing to the direction of travel. The distance moved is added
 * to a byte-sized wheel angle. computeStearing compares that bearing with the next segment's
 * bearing. Each change raises an Updated flag.
 */
package lormero.visio3D;

public final class CarPosition2D extends Position2D{
    public static double MAX_STEARING = Math.PI/4.0;
    public static double MIN_STEARING = -Math.PI/4.0;
    
    public boolean stearingUpdated = true;
    public double stearing; // steering angle, limited to MIN_STEARING..MAX_STEARING

    public boolean wheelRotationUpdated = true;
    public byte wheelRotation; // 0-255 wheel turns
    public CarPosition2D(short objectIndex, double startBearing) {
        super(objectIndex, startBearing);
    }

    @Override
    public void setNewPosition(double X, double Y){
        // An unchanged point returns early, so atan2(0, 0) never resets the bearing to 0.
        if(this.X == X && this.Y == Y) return;

        // wheel rotation counting
        double dX = X - this.X;
        double dY = Y - this.Y;

// *256/CAR_WHEEL_CIRCUMF is for storing wheel rotation angle into byte - 0-255
        byte newWheelRotation = (byte)((this.wheelRotation + (int)(Math.sqrt((dX*dX + dY*dY)) * 256.0 / VisioConstants.CAR_WHEEL_CIRCUMF))%256);
        
        this.X = X;
        this.Y = Y;
        // The bearing is the direction of the move; a step of (+1, +1) gives PI/4.
        this.bearing =  Math.atan2(dY, dX);
        this.positionUpdated = true;
        
        if(newWheelRotation != wheelRotation){
            this.wheelRotation = newWheelRotation;
            wheelRotationUpdated = true;
        }
    }
    
    public void computeStearing(double nextSegmentBearing){
        if(nextSegmentBearing == Double.MAX_VALUE )return;
        
        // There is no wrap-around of the angle difference. For example, next bearing 0.5 and
        // bearing 0.1 give (0.4) * 2 = 0.8, which is clamped to about 0.785.
        double newStearing = (nextSegmentBearing-bearing)*VisioConstants.STEARING_MULTIPLE;
        
        if(newStearing > MAX_STEARING)
            newStearing = MAX_STEARING;
        
        if(newStearing < MIN_STEARING)
            newStearing = MIN_STEARING;
        
        // The flag is raised only when the clamped value really changes.
        if(newStearing == stearing) return;
        
        stearing = newStearing;
        stearingUpdated = true;
    }
}
