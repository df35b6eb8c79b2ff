/*
 * Binds a UserScenario XML element with Param, ConfFile and ConfObject children in that order,
 * plus the required DefClass and Name attributes. Its children match EntityType's, but its
 * attributes differ and none of its getters supply a fallback. Each list getter creates an
 * ArrayList lazily and returns it without copying, so callers add children to it and JAXB marshals
 * whatever the list then holds.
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
@XmlType(name = "UserScenario", propOrder = {
    "param",
    "confFile",
    "confObject"
})
public class UserScenario implements Serializable
{

    @XmlElement(name = "Param")
    protected List<Param> param;
    @XmlElement(name = "ConfFile")
    protected List<ConfFile> confFile;
    @XmlElement(name = "ConfObject")
    protected List<ConfObject> confObject;
    // Both attributes are required in the mapping, but they are still null on an instance built in
    // code until their setters run.
    @XmlAttribute(name = "DefClass", required = true)
    protected String defClass;
    @XmlAttribute(name = "Name", required = true)
    protected String name;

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

    public String getDefClass()
    {
        return defClass;
    }

    public void setDefClass(String value)
    {
        this.defClass = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

}
