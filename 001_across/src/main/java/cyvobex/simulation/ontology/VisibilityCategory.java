/*
 * Holds a named visibility category with a required VisibilityRange and an optional FailurePct,
 * all bound as XML attributes through the fields.
 */
package cyvobex.simulation.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VisibilityCategory")
public class VisibilityCategory implements Serializable
{

    /**
     * The 0.0 initializer is the value an instance keeps when the FailurePct attribute is absent,
     * since JAXB only assigns the attributes it finds.
     */
    @XmlAttribute(name = "FailurePct")
    protected double failurePct = 0.0;
    @XmlAttribute(name = "Name", required = true)
    protected String name;
    /**
     * A primitive double, so an unset range reads as 0.0 rather than null.
     */
    @XmlAttribute(name = "VisibilityRange", required = true)
    protected double visibilityRange;

    public double getFailurePct()
    {
        return failurePct;
    }

    public void setFailurePct(double value)
    {
        this.failurePct = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public double getVisibilityRange()
    {
        return visibilityRange;
    }

    public void setVisibilityRange(double value)
    {
        this.visibilityRange = value;
    }

}
