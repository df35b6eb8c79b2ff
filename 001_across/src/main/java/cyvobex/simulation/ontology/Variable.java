/*
 * Pairs a required Name with a required ReplaceWith value, both bound as XML attributes; the class
 * only stores the pair and performs no replacement itself.
 */
package cyvobex.simulation.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Variable")
public class Variable implements Serializable
{

    @XmlAttribute(name = "Name", required = true)
    protected String name;
    @XmlAttribute(name = "ReplaceWith", required = true)
    protected String replaceWith;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    /**
     * Returns the string exactly as bound, with no trimming or checking.
     */
    public String getReplaceWith()
    {
        return replaceWith;
    }

    public void setReplaceWith(String value)
    {
        this.replaceWith = value;
    }

}
