/*
 * Groups the UserScenario entries of a simulation with an optional MainScenario attribute, kept as
 * a plain string. getUserScenario creates the list on first use and returns it live, so entries
 * are added by changing the returned list.
 */
package cyvobex.simulation.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimulationScenario", propOrder = {
    "userScenario"
})
public class SimulationScenario implements Serializable
{

    @XmlElement(name = "UserScenario")
    protected List<UserScenario> userScenario;
    @XmlAttribute(name = "MainScenario")
    protected String mainScenario;

    public List<UserScenario> getUserScenario()
    {
        if (userScenario == null) {
            userScenario = new ArrayList<UserScenario>();
        }
        return this.userScenario;
    }

    // Unlike getSimulationClass or getWorldMinX, this getter applies no fallback, so a missing
    // attribute returns null.
    public String getMainScenario()
    {
        return mainScenario;
    }

    public void setMainScenario(String value)
    {
        this.mainScenario = value;
    }

}
