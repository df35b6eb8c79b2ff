/*
 * Flight plan element for motion along the current heading for a set duration, with speed changing
 * at a constant rate. FlightPlan adds its duration to the plan time and its distance as
 * duration*(v0 + 0.5*a*duration), then raises the speed by a*duration. For example, v0=10, a=2 and
 * duration=3 give 3*(10+3)=39 of length and an end speed of 16. Its stream form is the inherited
 * ID, then duration, then acceleration.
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
 * During straight flight the direction vector does not change, and velocity varies at a constant rate.
 * The final velocity should be directly computable from the relation vFinal = vInitial + velocityAcceleration * duration;
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StraightFlightPlanElement")
public class StraightFlightPlanElement
        extends FlightPlanElement {
    /**
     * Summed directly by FlightPlan.getFlightPlanDuration.
     */
    @XmlAttribute(name = "Duration", required = true)
    public double duration;
    /**
     * A scalar rate of change of speed, not a vector; nothing here restricts its sign, so a
     * negative value slows the entity.
     */
    @XmlAttribute(name = "VelocityAcceleration", required = true)
    public double velocityAcceleration;

    public StraightFlightPlanElement(final short elementID, final double flightPlanElementDuration, final double velocityAcceleration) {
        super(elementID);
        this.duration = flightPlanElementDuration;
        this.velocityAcceleration = velocityAcceleration;
    }

    public StraightFlightPlanElement() {
        super();
    }

    /**
     * Must mirror writeExternal: ID, duration, then acceleration.
     */
    @Override
    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        super.readExternal(in);
        duration = in.readDouble();
        velocityAcceleration = in.readDouble();
    }

    @Override
    public void writeExternal(final ObjectOutput out)
            throws IOException {
        super.writeExternal(out);
        out.writeDouble(duration);
        out.writeDouble(velocityAcceleration);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("   StraightFlightPlanElement - id: ");
        sb.append(elementID);
        sb.append(" duration: ");
        sb.append(duration);
        sb.append(" velocity acceleration: ");
        sb.append(velocityAcceleration);
        sb.append("\n");

        return sb.toString();
    }
}
