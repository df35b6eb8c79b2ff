/*
 * Holds one flight-plan step that places an entity at an absolute position with a direction vector
 * and a velocity. JAXB maps its fields to XML attributes, and externalization writes them in
 * binary after the superclass data. readExternal and writeExternal must handle the fields in the
 * same order.
 */
package cyvobex.simulation.ontology.flightplan;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * A warp puts the entity at an absolute position with a direction and a velocity, taking no time.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WarpFlightPlanElement")
public class WarpFlightPlanElement
        extends FlightPlanElement {
    /**
     * With FIELD access, JAXB binds these public fields directly under the attribute names given,
     * not under the Java names.
     */
    @XmlAttribute(name = "PosX", required = true)
    public double positionX;
    @XmlAttribute(name = "PosY", required = true)
    public double positionY;
    @XmlAttribute(name = "PosZ", required = true)
    public double positionZ;
    @XmlAttribute(name = "DirX", required = true)
    public double directionVectorX;
    @XmlAttribute(name = "DirY", required = true)
    public double directionVectorY;
    @XmlAttribute(name = "DirZ", required = true)
    public double directionVectorZ;
    @XmlAttribute(name = "Velocity", required = true)
    public double velocity;

    /**
     * Needed by JAXB, ObjectFactory and FlightPlan.readExternal.
     */
    public WarpFlightPlanElement() {
        super();
    }

    /**
     * Reads the short id, then position, direction and velocity. This must mirror writeExternal.
     */
    @Override
    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The superclass data comes first in the stream, so both methods call super before
        // handling their own doubles.
        super.readExternal(in);
        positionX = in.readDouble();
        positionY = in.readDouble();
        positionZ = in.readDouble();
        directionVectorX = in.readDouble();
        directionVectorY = in.readDouble();
        directionVectorZ = in.readDouble();
        velocity = in.readDouble();
    }

    @Override
    public void writeExternal(final ObjectOutput out)
            throws IOException {
        // Seven doubles follow the superclass data, in the order readExternal reads them;
        // reordering either side would swap values without any error.
        super.writeExternal(out);
        out.writeDouble(positionX);
        out.writeDouble(positionY);
        out.writeDouble(positionZ);
        out.writeDouble(directionVectorX);
        out.writeDouble(directionVectorY);
        out.writeDouble(directionVectorZ);
        out.writeDouble(velocity);
    }

    @Override
    public String toString() {
        // The text starts with three spaces and ends with a newline, so concatenated elements
        // print one per line, indented.
        return "   WarpFlightPlanElement - id: " + elementID + " position: [" + positionX + "," + positionY + ","
                + positionZ + "] direction vector: [" + directionVectorX + "," + directionVectorY + ","
                + directionVectorZ + "] velocity: " + velocity + "\n";
    }
}
