package cyvobex.simulation.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A Name, Type and Value triple. Type is one of String, Double, Integer, Boolean and Long; it
 * reads as String when absent (agent and service params give only Name and Value).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Param")
public class Param implements Serializable
{

    @XmlAttribute(name = "Name", required = true)
    protected String name;
    @XmlAttribute(name = "Type")
    protected String type;
    @XmlAttribute(name = "Value", required = true)
    protected String value;

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        if (type == null) {
            return "String";
        } else {
            return type;
        }
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
