/*
 * Maps a Service XML element: Library children followed by Param children, plus the required
 * MainClass and Name attributes, all bound through the fields by JAXB. The two list getters create
 * their list on first access and return it live. Code that builds a Service therefore fills in
 * libraries and parameters by adding to those lists, since there are no list setters.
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
@XmlType(name = "Service", propOrder = {
    "library",
    "param"
})
public class Service implements Serializable
{

    @XmlElement(name = "Library")
    protected List<Library> library;
    @XmlElement(name = "Param")
    protected List<Param> param;
    // Required in the mapping, yet the getter returns whatever was bound, which may be null.
    @XmlAttribute(name = "MainClass", required = true)
    protected String mainClass;
    @XmlAttribute(name = "Name", required = true)
    protected String name;

    public List<Library> getLibrary()
    {
        if (library == null) {
            library = new ArrayList<Library>();
        }
        return this.library;
    }

    public List<Param> getParam()
    {
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    public String getMainClass()
    {
        return mainClass;
    }

    public void setMainClass(String value)
    {
        this.mainClass = value;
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
