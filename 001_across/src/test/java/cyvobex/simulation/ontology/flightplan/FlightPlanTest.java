package cyvobex.simulation.ontology.flightplan;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import lormero.util.LormeroXMLtools;
import lormero.visio3D.PlanUpdate;

public class FlightPlanTest {

    /** Climbing world-horizontal turn of |R|=60 at speed 10 for 3 s, then a straight second. */
    private PlanUpdate turn(double radius) throws Exception {
        String xml = "<FlightPlan><Warp ElementID='0' PosX='0' PosY='0' PosZ='0' DirX='1' DirY='0' DirZ='0.1' Velocity='10'/>"
                + "<Turn ElementID='1' Type='WORLDHORIZONTAL' Duration='3' Radius='" + radius + "'/>"
                + "<Straight ElementID='2' Duration='1' VelocityAcceleration='0'/></FlightPlan>";
        FlightPlan fp = (FlightPlan) LormeroXMLtools.unmarshallJAXBObject(FlightPlan.class, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return fp.convertToPlanUpdate((short) 7);
    }

    @Test
    public void turnClimbsOnBothSidesAndCurvesToTheSideOfItsRadius() throws Exception {
        for (double radius : new double[]{60, -60}) {
            PlanUpdate pu = turn(radius);
            assertEquals(2, pu.segmentType[0]);
            assertEquals(1, pu.segmentType[1]);
            double[] arc = pu.segmentDescription[0];
            // center to the right of the heading (-y) for a positive radius, to the left for a negative one
            assertEquals(-radius, arc[1], 1e-9);
            assertEquals(Math.signum(radius) * 0.5, arc[9], 1e-9);
            // the straight starts where the turn ended: 3 higher
            assertEquals(3.0, pu.segmentDescription[1][2], 1e-9);
            // and goes on along the heading at the end of the turn, 0.5 rad to the side of the center
            double[] straight = pu.segmentDescription[1];
            assertEquals(10 * Math.cos(0.5) / Math.sqrt(1.01), straight[3] - straight[0], 1e-9);
            assertEquals(-Math.signum(radius) * 10 * Math.sin(0.5) / Math.sqrt(1.01), straight[4] - straight[1], 1e-9);
        }
    }
}
