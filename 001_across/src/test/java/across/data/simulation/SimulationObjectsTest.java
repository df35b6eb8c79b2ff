/*
 * Reads a simulation object configuration holding one accident from XML and checks its name, its
 * location's two ends, its number of wounded and its extent of fire. It then reads a default
 * effect from XML and aims it at the accident by name.
 */
package across.data.simulation;

import static org.junit.Assert.assertEquals;

import lormero.util.LormeroXMLtools;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SimulationObjectsTest {

    /** An accident and a vehicle effect read from configuration XML; the effect is aimed at the accident. */
    @Test
    public void accidentAndEffectFromXml() throws Exception {
        // The accident lies between start node A and end node B, with 3 wounded and a fire extent
        // of 0.5.
        SimulationObjectsConfiguration soc = (SimulationObjectsConfiguration) LormeroXMLtools.unmarshallJAXBObject(
                SimulationObjectsConfiguration.class, new ByteArrayInputStream(("<SimulationObjectsConfiguration>"
                        + "<SimulationObject SimulationClass='x.Accident'><SimulationObjectDescription Name='car' "
                        + "ExtentOfFire='0.5' NumberOfWounded='3'><Location StartLocation='A' EndLocation='B'/>"
                        + "</SimulationObjectDescription></SimulationObject></SimulationObjectsConfiguration>").getBytes("UTF-8")));
        SimulationObjectDescription sod = soc.getSimulationObjects().get(0).getSimulationObjectDescription();
        // Name and both ends are joined into one string, so three fields are compared in one
        // assertion.
        assertEquals("car@A<->B", sod.getName() + "@" + sod.getLocation().startLocation + "<->" + sod.getLocation().endLocation);
        assertEquals(3, sod.getNumberOfWounded());
        assertEquals(0.5, sod.getExtentOfFire(), 0);
        EffectOnSimulationObject effect = (EffectOnSimulationObject) LormeroXMLtools.unmarshallJAXBObject(
                EffectOnSimulationObject.class,
                new ByteArrayInputStream("<EffectOnSimulationObject FireDiff='-0.1'/>".getBytes("UTF-8")));
        // The effect built for car from the default is expected to carry the object name car and
        // keep the fire change of -0.1.
        EffectOnSimulationObject aimed = EffectOnSimulationObject.getEffectForObjectAndDefaultEffect("car", effect);
        assertEquals("car", aimed.objectName);
        assertEquals(-0.1, aimed.fireDiff, 0);
    }
}
