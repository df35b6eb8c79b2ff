/*
 * Maps one simulation object to XML through JAXB. The class name becomes an attribute named
 * SimulationClass, and the description becomes a child element of the same name. With field
 * access, JAXB reads and writes the fields directly, so the getters and setters play no part in
 * binding.
 */
package across.data.simulation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimulationObject",
        propOrder = {"SimulationObjectDescription"})
public class SimulationObject implements Serializable {

    @XmlAttribute(name = "SimulationClass")
    private String SimulationClass;

    @XmlElement(name = "SimulationObjectDescription")
    private SimulationObjectDescription SimulationObjectDescription;

    public String getSimulationClass() {
        return SimulationClass;
    }

    public void setSimulationClass(String simulationClass) {
        SimulationClass = simulationClass;
    }

    public SimulationObjectDescription getSimulationObjectDescription() {
        return SimulationObjectDescription;
    }

    public void setSimulationObjectDescription(SimulationObjectDescription simulationObjectDescription) {
        SimulationObjectDescription = simulationObjectDescription;
    }
}
