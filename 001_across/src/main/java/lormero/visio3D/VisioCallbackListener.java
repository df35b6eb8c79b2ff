/*
 * Defines the callbacks the visualisation side raises. They cover plan start and stop, simulation
 * speed, screenshots, selection, and paired start/end notices for relation, batch and request-ID
 * activity.
 */
package lormero.visio3D;

import java.awt.image.BufferedImage;

public interface VisioCallbackListener {
    public void visioPlanStart(short objectIndex);
    public void visioPlanStop(short objectIndex);
    
    public void visioSetSimulationSpeed(short simulationSpeed);

    /**
     * The screenshot is delivered as an image for the given object index.
     */
    public void visioReceivedScreenShotData(short objectIndex, BufferedImage bufferedImage);

    public void visioRelInfoStart(String relName, short objectIndex);
    public void visioRelInfoEnd(String relName, short objectIndex);

    public void visioSendRequestsIDsStart();
    public void visioSendRequestsIDsEnd();

    public void visioBatchInfoStart(String batchInfo);
    public void visioBatchInfoEnd(String batchInfo);

    public void visioAircraftSelected(short objectIndex);
    
}
