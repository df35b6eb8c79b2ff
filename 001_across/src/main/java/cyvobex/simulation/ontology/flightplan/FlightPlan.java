package cyvobex.simulation.ontology.flightplan;

import lormero.visio3D.PlanUpdate;

import cyvobex.vecmath.Point3d;
import cyvobex.vecmath.Vector3d;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "flightPlan"
})
@XmlRootElement(name = "FlightPlan")
public class FlightPlan
        implements Externalizable, EntitycontrolPlan {
    // Tag bytes written before each element by writeExternal and matched by readExternal. They are
    // part of the stream format, so changing a value breaks reading streams written with the old
    // one.
    private final static byte TYPE_WARP = (byte) 0;
    private final static byte TYPE_QUICK_TURN = (byte) 1;
    private final static byte TYPE_STRAIGHT = (byte) 2;
    private final static byte TYPE_TURN = (byte) 3;
    // The XML element name selects the subclass. List order is plan order, and every method below
    // walks it front to back.
    @XmlElements({
            @XmlElement(name = "Straight", type = StraightFlightPlanElement.class),
            @XmlElement(name = "Turn", type = TurnFlightPlanElement.class),
            @XmlElement(name = "QuickTurn", type = QuickTurnFlightPlanElement.class),
            @XmlElement(name = "Warp", type = WarpFlightPlanElement.class)
    })
    public LinkedList<FlightPlanElement> flightPlan;
    @XmlAttribute(name = "BlockHeight3d")
    public double blockHeight3d;
    @XmlAttribute(name = "BlockWidth3d")
    public double blockWidth3d;
    @XmlAttribute(name = "PlanVersion")
    public int planVersion;
    @XmlAttribute(name = "Range2d")
    public double range2d;
    @XmlAttribute(name = "StartTimestamp")
    public long startTimeStamp;
    @XmlAttribute(name = "TruncatePrevious")
    public double truncateDurationOfPreviousElement;

    // A plan version and start timestamp of -1 mark a plan whose values were never set.
    public FlightPlan() {
        flightPlan = new LinkedList<FlightPlanElement>();
        blockHeight3d = 0;
        blockWidth3d = 0;
        planVersion = -1;
        range2d = 0;
        startTimeStamp = -1;
        truncateDurationOfPreviousElement = 0;
    }

    // Copies only the element references, the truncate duration and the new start time; the
    // elements themselves are shared with the source plan. The plan version, block sizes and
    // range2d keep the defaults from this().
    public FlightPlan(final FlightPlan flightPlan, final long startTimeStamp) {
        this();
        this.flightPlan.addAll(flightPlan.flightPlan);
        truncateDurationOfPreviousElement = flightPlan.truncateDurationOfPreviousElement;
        this.startTimeStamp = startTimeStamp;
    }

    /**
     * Sums up durations for turn and straight elements in the flight plan. Warps and quickturn are skipped (they have no duration).
     *
     * @return Flight plan duration
     */
    public double getFlightPlanDuration() {
        // An empty plan yields 0. Any FlightPlanElement subclass other than the four known ones
        // throws.
        double dur = 0;

        for (FlightPlanElement elem : flightPlan) {
            if (elem instanceof WarpFlightPlanElement) {
                // skip, zero duration
            } else if (elem instanceof QuickTurnFlightPlanElement) {
                // skip, zero duration
            } else if (elem instanceof StraightFlightPlanElement) {
                dur += ((StraightFlightPlanElement) elem).duration;
            } else if (elem instanceof TurnFlightPlanElement) {
                dur += ((TurnFlightPlanElement) elem).duration;
            } else {
                throw new RuntimeException("Flight element not supported: " + elem.getClass().getName());
            }
        }
        return dur;
    }

    /**
     * Sums up the length traversed in the flight plan that corresponds to straight and turn elements.
     * Quick turns add no length traversed, while warps make the entity jump without traversing any length
     * and only set the current velocity.
     *
     * @return Flight plan length
     */
    public double getFlightPlanLength() {
        // Speed is 0 until a warp sets it. Example: a warp at velocity 10, then a straight of
        // duration 2 with acceleration 3 adds 2 * (0.5 * 3 * 2 + 10) = 26 and leaves speed 16. A
        // following turn of duration 1 adds 16.
        double len = 0;
        double vel = 0;

        for (FlightPlanElement elem : flightPlan) {
            if (elem instanceof WarpFlightPlanElement) {
                vel = ((WarpFlightPlanElement) elem).velocity;
            } else if (elem instanceof QuickTurnFlightPlanElement) {
                // skip, zero length traversed
            } else if (elem instanceof StraightFlightPlanElement) {
                StraightFlightPlanElement sfpe = (StraightFlightPlanElement) elem;
                // Must run before the speed update below, because it needs the speed at the start
                // of the element.
                len += sfpe.duration * (0.5 * sfpe.velocityAcceleration * sfpe.duration + vel);
                vel += sfpe.velocityAcceleration * sfpe.duration;
            } else if (elem instanceof TurnFlightPlanElement) {
                // Turns keep the speed unchanged, so length is speed times duration.
                len += ((TurnFlightPlanElement) elem).duration * vel;
            } else {
                throw new RuntimeException("Flight element not supported: " + elem.getClass().getName());
            }
        }
        return len;
    }


    // Stream layout: element count, then for each element a tag byte followed by the element's own
    // fields, then planVersion, truncate duration, start timestamp, block width, block height and
    // range2d. readExternal must read exactly this order.
    public void writeExternal(final ObjectOutput out)
            throws IOException {
        final int size = flightPlan.size();

        // start writing
        out.writeInt(size);
        for (FlightPlanElement elem : flightPlan) {
            // determine the element type...
            if (elem instanceof WarpFlightPlanElement) {
                out.writeByte(TYPE_WARP);
            } else if (elem instanceof QuickTurnFlightPlanElement) {
                out.writeByte(TYPE_QUICK_TURN);
            } else if (elem instanceof StraightFlightPlanElement) {
                out.writeByte(TYPE_STRAIGHT);
            } else if (elem instanceof TurnFlightPlanElement) {
                out.writeByte(TYPE_TURN);
            } else {
                // By this point the count and the earlier elements are already in the stream.
                throw new IOException("Cannot write unknown flight plan element type: " + elem.getClass().getName());
            }

            // ...in order to write the rest as so:
            elem.writeExternal(out);
        }

        out.writeInt(planVersion);
        out.writeDouble(truncateDurationOfPreviousElement);
        out.writeLong(startTimeStamp);
        out.writeDouble(blockWidth3d);
        out.writeDouble(blockHeight3d);
        out.writeDouble(range2d);
    }


    // Appends to the current list rather than replacing it. Starting from the no-arg constructor,
    // the list is empty.
    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        final int size = in.readInt();

        for (int i = 0; i < size; i++) {
            // read the type of the current flight plan element
            final byte type = in.readByte();
            FlightPlanElement fpe;

            switch (type) {
                case TYPE_WARP:
                    fpe = new WarpFlightPlanElement();
                    break;
                case TYPE_QUICK_TURN:
                    fpe = new QuickTurnFlightPlanElement();
                    break;
                case TYPE_STRAIGHT:
                    fpe = new StraightFlightPlanElement();
                    break;
                case TYPE_TURN:
                    fpe = new TurnFlightPlanElement();
                    break;
                default:
                    // The elements read before the unknown tag stay in the list.
                    throw new IOException("Cannot read unknown flight plan element type: " + type);
            }

            fpe.readExternal(in);
            flightPlan.add(fpe);
        }

        // read the rest of the flight plan
        planVersion = in.readInt();
        truncateDurationOfPreviousElement = in.readDouble();
        startTimeStamp = in.readLong();
        blockWidth3d = in.readDouble();
        blockHeight3d = in.readDouble();
        range2d = in.readDouble();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Flight plan:\n");
        for (FlightPlanElement elem : flightPlan) {
            sb.append(elem.toString());
        }

        sb.append("truncateDurationOfPreviousElement: ");
        sb.append(truncateDurationOfPreviousElement);
        sb.append("\n");
        sb.append("startTimeStamp: ");
        sb.append(startTimeStamp);
        sb.append("\n");
        sb.append("blockWidth3d: ");
        sb.append(blockWidth3d);
        sb.append("\n");
        sb.append("blockHeight3d: ");
        sb.append(blockHeight3d);
        sb.append("\n");
        sb.append("range2d: ");
        sb.append(range2d);
        sb.append("\n");

        return sb.toString();
    }

    /**
     * This function converts the flight plan to a plan update in order to be transmitted to the visualizer.
     *
     * @param id The entity's id that needs to be informed about its new flight plan
     * @return The {@link lormero.visio3D.PlanUpdate} object
     * @throws Exception if the flight plan contains an unknown element type
     */
    public PlanUpdate convertToPlanUpdate(short id)
            throws Exception {
        // find the number of planning elements that need to be transmitted

        short planSize = 0;

        // The array size must equal the number of segments written by the loop below: one per
        // straight or turn element.
        for (FlightPlanElement elem : this.flightPlan) {
            // Straight and turn elements are supported; warps or quick turns are uninteresting because they
            // take no time. And they will definitely not appear in a proper plan segment...
            if (elem instanceof StraightFlightPlanElement || elem instanceof TurnFlightPlanElement) planSize++;
        }

        // create the plan update
        PlanUpdate pu = new PlanUpdate(id, PlanUpdate.DELETE_TYPE_DELETE_ALL,
                (short) 0, this.blockWidth3d, this.blockHeight3d, planSize);

        // the entity position resulting from the previous flight plan element starts at zero
        // for the first planning element, which of course makes no sense,
        // but it is fixed when we encounter the first warp motion event...
        int currentPosition = 0;
        // The end state of each element (st2) becomes the start state (st1) of the next one.
        Point3d st1_position = new Point3d();        // entity position at start instant of the segment = end instant of previous segment
        Vector3d st1_entityDirection = new Vector3d();
        Point3d st2_position = new Point3d();        // entity position at end instant of the segment
        Vector3d st2_entityDirection = new Vector3d();
        double st2_velocity = 0;
        Point3d center = new Point3d();                //      ...segment center
        Vector3d u = new Vector3d();
        Vector3d v = new Vector3d();
        Vector3d z = new Vector3d();
        Vector3d w = new Vector3d();
        double angle = 0;            //      ...segment angle
        double elevation = 0;        //      ...segment elevation

        // There is nothing to establish that a direction vector does not point upside down/backwards
        // This could screw up turns.
        for (FlightPlanElement elem : this.flightPlan) {
            // transfer end-position to start position, prepare to receive the end position
            st1_position.set(st2_position);
            st1_entityDirection.set(st2_entityDirection);
            double st1_velocity = st2_velocity;

            if (elem instanceof WarpFlightPlanElement) {
                // do a warp - nothing to do, no time involved, just set the position, direction, and velocity
                WarpFlightPlanElement warp = (WarpFlightPlanElement) elem;

                // A warp sets an absolute position, direction and speed and produces no segment.
                st2_position.set(warp.positionX, warp.positionY, warp.positionZ);
                // No idea where these may not point upside down/backwards. This could screw up turns !!! (see above)
                st2_entityDirection.set(warp.directionVectorX, warp.directionVectorY, warp.directionVectorZ);
                st2_velocity = warp.velocity;

                // no planning element to transmit, this is a warp
            } else if (elem instanceof QuickTurnFlightPlanElement) {
                // do a quick turn - no position or velocity change, just set the direction vector
                QuickTurnFlightPlanElement quickTurn = (QuickTurnFlightPlanElement) elem;

                // A quick turn keeps position and speed, replaces only the direction, and produces
                // no segment.
                st2_position.set(st1_position);
                // No idea where these may not point upside down/backwards. This could screw up turns !!! (see above)
                st2_entityDirection.set(quickTurn.directionVectorX, quickTurn.directionVectorY, quickTurn.directionVectorZ);
                st2_velocity = st1_velocity;

                // no planning element to transmit, this is a quick turn
            } else if (elem instanceof StraightFlightPlanElement) {
                // entity moves along an unchanged direction vector with a constant velocity acceleration
                StraightFlightPlanElement straight = (StraightFlightPlanElement) elem;

                // first, the new position
                // new position is old position + old velocity * duration + 0.5 * acceleration * duration^2 along old direction ...
                double s = (st1_velocity * straight.duration) + (0.5 * straight.velocityAcceleration * straight.duration * straight.duration);

                // Example: start speed 10, duration 2, acceleration 3 gives s = 20 + 6 = 26 along
                // the old direction.
                u.set(st1_entityDirection);  // along the old direction...
                u.normalize(s);
                st2_position.add(st1_position, u); // should be position goes along the direction
                st2_entityDirection.set(st1_entityDirection); // direction does not change
                st2_velocity = st1_velocity + straight.velocityAcceleration * straight.duration;

                // ... finished, prepare the plan segment (2 points)
                pu.segmentID[currentPosition] = elem.elementID;
                // Segment type 1 holds six numbers: start x, y, z followed by end x, y, z.
                pu.segmentType[currentPosition] = PlanUpdate.SEGMENT_TYPE_LINE;

                pu.segmentDescription[currentPosition] = new double[6];
                pu.segmentDescription[currentPosition][0] = st1_position.x;
                pu.segmentDescription[currentPosition][1] = st1_position.y;
                pu.segmentDescription[currentPosition][2] = st1_position.z;
                pu.segmentDescription[currentPosition][3] = st2_position.x;
                pu.segmentDescription[currentPosition][4] = st2_position.y;
                pu.segmentDescription[currentPosition][5] = st2_position.z;

                currentPosition++; // increase position where the segment is added into the array with segments
            } else if (elem instanceof TurnFlightPlanElement) {
                TurnFlightPlanElement turn = (TurnFlightPlanElement) elem;

                // At or below this duration, st2 was never changed in this branch and still equals
                // st1. The emitted straight segment therefore has zero length, and the state
                // carries over unchanged.
                if (turn.duration > 0.0001) {
                    // A world-horizontal turn is a turn along an arc
                    // that exists in a horizontal plane, described by the world X and Y axes
                    if (turn.type == TurnType.WORLDHORIZONTAL) {
                        // compute the turn center (which is always horizontal)
                        // This must be along z direction cross product with the entity direction vector
                        v.set(0.0, 0.0, 1.0);
                        // The cross product with world up is horizontal and perpendicular to the
                        // heading. Example: heading (1,0,0) gives (0,-1,0), so radius 5 puts the
                        // center at start + (0,-5,0).
                        u.cross(st1_entityDirection, v);
                        u.z = 0.0;
                        u.normalize(turn.radius);
                        center.set(st1_position);
                        center.add(u);

                        // I compute the end point relative to the center vector with
                        // a rotation matrix = vertical axis rotation matrix
                        //    (cos(alpha)  -sin(alpha)  0)
                        // T= (sin(alpha)   cos(alpha)  0)
                        //     0            0           1

                        // centered initial position
                        v.set(st1_entityDirection);
                        // v is the horizontal heading scaled to the radius. Together with u it
                        // spans the horizontal plane of the arc.
                        v.z = 0.0;
                        v.normalize(turn.radius);
                        // u now points from the center to the start position
                        u.scale(-1.0);

                        // alpha = w * t
                        double xylen = Math.sqrt(st1_entityDirection.x * st1_entityDirection.x
                                + st1_entityDirection.y * st1_entityDirection.y);
                        // Only the horizontal part of the speed sweeps the arc. Example: a
                        // horizontal unit heading, speed 10, duration 3 and radius 60 give an
                        // angle of 0.5 rad. A heading with no horizontal part makes xylen 0, and
                        // the z update below then divides by zero.
                        angle = (xylen * st1_velocity * turn.duration) / turn.radius;

                        z.set(st1_entityDirection);
                        // z is the velocity vector, so z.z * duration is the height gained over
                        // the turn.
                        z.normalize(st1_velocity);
                        // elevation should be oriented along velocity, but since I am going to compute the angle
                        // between raw heights, it should be ok with z instead
                        elevation = z.z * turn.duration;

                        double cosAlpha = Math.cos(angle);
                        double sinAlpha = Math.sin(angle);
                        double r = Math.abs(turn.radius);

                        // first the position. Trigonometric rotation about z axis of the initial point relative to
                        // the center vector of the arc
                        st2_position.set(center);
                        // With an angle of 0 this is center + u, the start position.
                        st2_position.addScaled(cosAlpha, u);
                        st2_position.addScaled(sinAlpha, v);
                        // u has no z component, so center.z equals the start height; z is then set
                        // by the climb along the arc. Example: angle 0.5, r 60 and a heading slope
                        // dirZ/xylen of 0.1 give a climb of 3.
                        st2_position.z = center.z + Math.abs(angle) * r * st1_entityDirection.z / xylen; // make it either go up or down

                        // compute the final entity's direction vector (just know that the z axis is zero)
                        st2_entityDirection.set(cosAlpha * v.x - sinAlpha * u.x, cosAlpha * v.y - sinAlpha * u.y, 0.0);
                        // Rescaling to xylen and restoring the old z keeps the same slope as the
                        // incoming heading. A negative radius turns v and the angle around, so the
                        // derivative above points backwards and the sign of the radius turns it forward.
                        st2_entityDirection.normalize(Math.signum(turn.radius) * xylen); // not unitary-it's angled from horizontal, but matches the initial vector
                        st2_entityDirection.z = st1_entityDirection.z; // along z-it's not affected by this turn
                        st2_velocity = st1_velocity; // not affected
                    } else if (turn.type == TurnType.HORIZONTAL) {
                        // Entity direction vector not contained in the XOY plane => the turn is along a skewed arc in a plane
                        // angled with respect to the horizontal plane

                        // First step: compute vector z. The obtained plane is described by the entity's direction and z vector
                        z.set(-st1_entityDirection.x * st1_entityDirection.z, -st1_entityDirection.y * st1_entityDirection.z,
                                st1_entityDirection.x * st1_entityDirection.x + st1_entityDirection.y * st1_entityDirection.y);
                        if (z.z < 0) {
                            // force the z vector to be "up", i.e., with positive z coordinate
                            z.negate();
                        }
                        z.normalize();

                        // Second step: compute a vector along the arc and align it with the entity direction

                        // the turn center along U vector
                        u.cross(st1_entityDirection, z);
                        // Heading and z span a vertical plane, so their cross product is already
                        // horizontal. Zeroing z only clears rounding noise.
                        u.z = 0.0;
                        u.normalize(turn.radius);
                        center.set(st1_position);
                        center.add(u);

                        // centered initial position
                        v.set(st1_entityDirection);
                        // v keeps the full 3D heading, so the arc lies in the tilted plane spanned
                        // by u and v.
                        v.normalize(turn.radius);
                        // u now points from the center to the start position
                        u.scale(-1.0);

                        // Any climb comes from the tilted plane itself, so elevation stays 0 here.
                        angle = (st1_velocity * turn.duration) / turn.radius;
                        elevation = 0.0;


                        double cosAlpha = Math.cos(angle);
                        double sinAlpha = Math.sin(angle);

                        // first the position
                        w.scale(cosAlpha, u);
                        w.addScaled(sinAlpha, v);
                        st2_position.add(center, w);

                        // compute the final entity's direction vector. This is perpendicular to w and z
                        if (turn.radius >= 0.0) {
                            st2_entityDirection.cross(w, z);
                            st2_entityDirection.normalize();
                        } else {
                            st2_entityDirection.cross(z, w);
                            st2_entityDirection.normalize();
                        }

                        st2_velocity = st1_velocity; // not affected

                    } else if (turn.type == TurnType.VERTICAL) {
                        // First step: compute vector z. The obtained plane is described by the entity's direction and z vector
                        z.set(-st1_entityDirection.x * st1_entityDirection.z, -st1_entityDirection.y * st1_entityDirection.z,
                                st1_entityDirection.x * st1_entityDirection.x + st1_entityDirection.y * st1_entityDirection.y);
                        if (z.z < 0) {
                            // force the z vector to be "up", i.e., with positive z coordinate
                            z.negate();
                        }
                        z.normalize();

                        // Second step: position of the loop's center along the z vector in the vertical plane
                        center.set(st1_position);
                        // A positive radius puts the loop center on the up side of the heading, a
                        // negative one on the down side.
                        center.addScaled(turn.radius, z);

                        double r = Math.abs(turn.radius);
                        v.set(st1_entityDirection);
                        v.normalize(r);
                        u.set(z);
                        u.scale(-turn.radius); // u points from the center to the start position

                        // Using |r| keeps the sweep angle's sign tied to the speed only.
                        angle = (st1_velocity * turn.duration) / r; // w = v / r, angle = w * t, where v > 0 is the speed and r >0 is the turn radius
                        elevation = 0.0;

                        double cosAlpha = Math.cos(angle);
                        double sinAlpha = Math.sin(angle);

                        // first the position
                        st2_position.set(center);
                        st2_position.addScaled(cosAlpha, u);
                        st2_position.addScaled(sinAlpha, v);

                        // compute the final entity's direction vector. This is perpendicular to the radius vector and w = direction x z
                        w.cross(st1_entityDirection, z);
                        if (turn.radius >= 0.0) {
                            z.sub(center, st2_position);
                        } else {
                            z.sub(st2_position, center);
                        }
                        z.normalize();

                        st2_entityDirection.cross(z, w);
                        st2_entityDirection.normalize();

                        st2_velocity = st1_velocity; // not affected
                    }

                    // ... finished, prepare the plan segment: the center and the extremities of the vectors u and v
                    pu.segmentID[currentPosition] = elem.elementID;
                    // Segment type 2 holds 11 numbers: center, the start point (center + u),
                    // center + v, the sweep angle and the elevation.
                    pu.segmentType[currentPosition] = PlanUpdate.SEGMENT_TYPE_ARC;

                    pu.segmentDescription[currentPosition] = new double[11];
                    // center
                    pu.segmentDescription[currentPosition][0] = center.x;
                    pu.segmentDescription[currentPosition][1] = center.y;
                    pu.segmentDescription[currentPosition][2] = center.z;
                    // u vector extremity
                    pu.segmentDescription[currentPosition][3] = center.x + u.x;
                    pu.segmentDescription[currentPosition][4] = center.y + u.y;
                    pu.segmentDescription[currentPosition][5] = center.z + u.z;
                    // v vector extremity
                    pu.segmentDescription[currentPosition][6] = center.x + v.x;
                    pu.segmentDescription[currentPosition][7] = center.y + v.y;
                    pu.segmentDescription[currentPosition][8] = center.z + v.z;
                    // angle
                    pu.segmentDescription[currentPosition][9] = angle;
                    // elevation
                    pu.segmentDescription[currentPosition][10] = elevation;
                } else {
                    // I had a duration rounded to zero => do a dummy turn as straight flight
                    pu.segmentID[currentPosition] = elem.elementID;
                    pu.segmentType[currentPosition] = PlanUpdate.SEGMENT_TYPE_LINE;

                    pu.segmentDescription[currentPosition] = new double[6];
                    pu.segmentDescription[currentPosition][0] = st1_position.x;
                    pu.segmentDescription[currentPosition][1] = st1_position.y;
                    pu.segmentDescription[currentPosition][2] = st1_position.z;
                    pu.segmentDescription[currentPosition][3] = st2_position.x;
                    pu.segmentDescription[currentPosition][4] = st2_position.y;
                    pu.segmentDescription[currentPosition][5] = st2_position.z;

                }

                currentPosition++;
            } else {
                // The partially filled plan update is discarded.
                throw new Exception("Unknown plan element type: " + elem.getClass().getName());
            }
        }

        return pu;
    }

    public int getPlanVersion() {
        return planVersion;
    }
}
