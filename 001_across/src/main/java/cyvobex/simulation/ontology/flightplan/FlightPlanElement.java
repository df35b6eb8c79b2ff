/*
 * Base flight plan element that holds only a short ID, written as a single short. Subclasses call
 * the super read and write first, so the ID always leads their own data. FlightPlan writes a type
 * byte before each element to pick the subclass on reading.
 */
package cyvobex.simulation.ontology.flightplan;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FlightPlanElement")
public class FlightPlanElement
        implements Externalizable {

    @XmlAttribute(name = "ElementID")
    public short elementID;

    protected FlightPlanElement(final short elementID) {
        this.elementID = elementID;
    }

    /**
     * Leaves elementID at 0 until readExternal or XML binding fills it in.
     */
    protected FlightPlanElement() {
        ;
    }

    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        elementID = in.readShort();
    }

    public void writeExternal(final ObjectOutput out)
            throws IOException {
        out.writeShort(elementID);
    }
}
