/*
 * Serves as the XML root element holding repeated SimulationObject children, one list entry per
 * element, bound by field. Unlike the lazily filled lists elsewhere, this getter creates nothing,
 * so it returns null until the field is assigned.
 */
package across.data.simulation;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimulationObjectsConfiguration",
        propOrder = {"SimulationObject"})
@XmlRootElement(name = "SimulationObjectsConfiguration")
public class SimulationObjectsConfiguration {
    @XmlElement(name = "SimulationObject")
    private List<SimulationObject> SimulationObject;

    public List<SimulationObject> getSimulationObjects() {
        return SimulationObject;
    }
    public void setSimulationObjects(List<SimulationObject> simulationObjects) {
        SimulationObject = simulationObjects;
    }

}
