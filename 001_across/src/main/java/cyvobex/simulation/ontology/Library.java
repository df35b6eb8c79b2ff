/*
 * Binds a single required Lib XML attribute to a string, used as an entry in a Service's Library
 * list; nothing here checks that the attribute was present, so getLib may return null.
 */
package cyvobex.simulation.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Library")
public class Library implements Serializable
{

    @XmlAttribute(name = "Lib", required = true)
    protected String lib;

    public String getLib()
    {
        return lib;
    }

    public void setLib(String value)
    {
        this.lib = value;
    }

}
