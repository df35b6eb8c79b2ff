/*
 * Flight plan element for an arc of a given duration and radius in one of the TurnType planes.
 * FlightPlan counts its duration in the plan time and takes its length as duration times the
 * current speed. In a plan update it becomes an arc segment, or a line when the duration is at
 * most 0.0001, and the sign of the radius picks the side of the turn. Its stream form is the
 * inherited ID, the type as a serialized object, then duration and radius.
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
 * Different planes for turns, each of the three turn types is processed differently.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TurnFlightPlanElement")
public class TurnFlightPlanElement
        extends FlightPlanElement {
    @XmlAttribute(name = "Duration", required = true)
    public double duration;
    @XmlAttribute(name = "Radius", required = true)
    public double radius;
    /**
     * toString calls type.value(), so a null type there throws NullPointerException.
     */
    @XmlAttribute(name = "Type", required = true)
    public TurnType type;

    public TurnFlightPlanElement(final short elementID, final TurnType type, final double flightPlanElementDuration, final double radius) {
        super(elementID);
        this.duration = flightPlanElementDuration;
        this.radius = radius;
        this.type = type;
    }

    public TurnFlightPlanElement() {
        super();
    }

    /**
     * The type comes through readObject, so this is the only field that can raise
     * ClassNotFoundException; the read order mirrors writeExternal.
     */
    @Override
    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        super.readExternal(in);
        type = (TurnType) in.readObject();
        duration = in.readDouble();
        radius = in.readDouble();
    }

    @Override
    public void writeExternal(final ObjectOutput out)
            throws IOException {
        super.writeExternal(out);
        out.writeObject(type);
        out.writeDouble(duration);
        out.writeDouble(radius);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("   TurnFlightPlanElement - id: ");
        sb.append(elementID);
        sb.append(" " + type.value());
        sb.append(" duration: ");
        sb.append(duration);
        sb.append(" radius: ");
        sb.append(radius);
        sb.append("\n");

        return sb.toString();
    }
}
