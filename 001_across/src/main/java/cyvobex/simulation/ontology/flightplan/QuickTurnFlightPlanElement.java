/*
 * Flight plan element that only sets a new heading; it carries a direction vector and has no
 * duration or length. FlightPlan counts it as zero time and zero length. When building a plan
 * update, FlightPlan keeps position and velocity, copies this vector as the new direction and
 * emits no segment for it. Its stream form is the inherited ID followed by X, Y and Z as doubles.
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
 * Nothing happens during a quick turn except turning the entity towards the specified direction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QuickTurnFlightPlanElement")
public class QuickTurnFlightPlanElement
        extends FlightPlanElement {
    /**
     * Components are stored exactly as given; nothing here normalizes them, so the vector's length
     * carries through to the plan update.
     */
    @XmlAttribute(name = "DirX", required = true)
    public double directionVectorX;
    @XmlAttribute(name = "DirY", required = true)
    public double directionVectorY;
    @XmlAttribute(name = "DirZ", required = true)
    public double directionVectorZ;

    public QuickTurnFlightPlanElement(final short elementID) {
        super(elementID);
    }

    public QuickTurnFlightPlanElement(final short elementID,
                                      final double directionVectorX,
                                      final double directionVectorY,
                                      final double directionVectorZ) {
        super(elementID);
        this.directionVectorX = directionVectorX;
        this.directionVectorY = directionVectorY;
        this.directionVectorZ = directionVectorZ;
    }

    /**
     * Leaves the direction at zero until readExternal or XML binding sets it.
     */
    public QuickTurnFlightPlanElement() {
        super();
    }

    /**
     * Reads in the same order writeExternal writes: ID, then X, Y, Z. Changing only one side
     * misaligns every later element in a FlightPlan stream.
     */
    @Override
    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        super.readExternal(in);
        directionVectorX = in.readDouble();
        directionVectorY = in.readDouble();
        directionVectorZ = in.readDouble();
    }

    @Override
    public void writeExternal(final ObjectOutput out)
            throws IOException {
        super.writeExternal(out);
        out.writeDouble(directionVectorX);
        out.writeDouble(directionVectorY);
        out.writeDouble(directionVectorZ);
    }

    /**
     * Indented and newline-terminated so that FlightPlan.toString can concatenate elements
     * directly.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("   QuickTurnFlightPlanElement - id: ");
        sb.append(elementID);
        sb.append(" direction vector: [");
        sb.append(directionVectorX);
        sb.append(",");
        sb.append(directionVectorY);
        sb.append(",");
        sb.append(directionVectorZ);
        sb.append("]\n");

        return sb.toString();
    }

}
