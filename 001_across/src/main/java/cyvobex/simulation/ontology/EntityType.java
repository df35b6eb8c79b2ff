/*
 * Holds one entity type that JAXB reads from or writes to XML through its fields: the Param,
 * ConfFile and ConfObject child elements in that order, plus the CrashRange, Name, SimulationClass
 * and VisioTypeName attributes. Each list getter creates its list on first call and returns the
 * live list, so callers add children by changing what the getter returns; there are no list
 * setters. Optional scalar attributes are kept in nullable fields, and their getters replace a
 * missing value with a fixed fallback.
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
@XmlType(name = "EntityType", propOrder = {
    "param",
    "confFile",
    "confObject"
})
public class EntityType implements Serializable
{

    @XmlElement(name = "Param")
    protected List<Param> param;
    @XmlElement(name = "ConfFile")
    protected List<ConfFile> confFile;
    @XmlElement(name = "ConfObject")
    protected List<ConfObject> confObject;
    @XmlAttribute(name = "CrashRange")
    protected Double crashRange;
    @XmlAttribute(name = "Name", required = true)
    protected String name;
    @XmlAttribute(name = "SimulationClass")
    protected String simulationClass;
    @XmlAttribute(name = "VisioTypeName", required = true)
    protected String visioTypeName;

    // Returns the same list object on every call after the first; when the document has no Param
    // element, the field stays null until this runs.
    public List<Param> getParam()
    {
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    public List<ConfFile> getConfFile()
    {
        if (confFile == null) {
            confFile = new ArrayList<ConfFile>();
        }
        return this.confFile;
    }

    public List<ConfObject> getConfObject()
    {
        if (confObject == null) {
            confObject = new ArrayList<ConfObject>();
        }
        return this.confObject;
    }

    // A missing CrashRange attribute reads as -1, the same value an explicit CrashRange of -1
    // would give.
    public double getCrashRange()
    {
        if (crashRange == null) {
            return -1;
        } else {
            return crashRange;
        }
    }

    public void setCrashRange(Double value)
    {
        this.crashRange = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    // With no SimulationClass attribute the result is the literal VOID, so this getter never
    // returns null.
    public String getSimulationClass()
    {
        if (simulationClass == null) {
            return "VOID";
        } else {
            return simulationClass;
        }
    }

    public void setSimulationClass(String value)
    {
        this.simulationClass = value;
    }

    public String getVisioTypeName()
    {
        return visioTypeName;
    }

    public void setVisioTypeName(String value)
    {
        this.visioTypeName = value;
    }

}
