/*
 * Records one sensed target: the owner's and the target's x, y and z positions, plus the target's
 * container name and entity type. It is externalized as six doubles (owner x, y, z, then target x,
 * y, z) followed by the two strings. readExternal must mirror that order exactly, because the
 * stream carries no field names.
 */
package cyvobex.simulation.ontology;

import lormero.ontology.Message;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SensoryDataRecord implements Externalizable
{

    /**
     * Coordinates start at 0.0, so a record written before its positions are set sends zeros.
     */
    public double ownerX = 0.0d;
    public double ownerY = 0.0d;
    public double ownerZ = 0.0d;

    public double targetX = 0.0d;
    public double targetY = 0.0d;
    public double targetZ = 0.0d;

    public String targetContainerName = null;
    public String targetEntityType = null;

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeDouble(ownerX);
        out.writeDouble(ownerY);
        out.writeDouble(ownerZ);

        out.writeDouble(targetX);
        out.writeDouble(targetY);
        out.writeDouble(targetZ);

        Message.writeString(out, targetContainerName);
        Message.writeString(out, targetEntityType);
    }

    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
    {
        ownerX = in.readDouble();
        ownerY = in.readDouble();
        ownerZ = in.readDouble();

        targetX = in.readDouble();
        targetY = in.readDouble();
        targetZ = in.readDouble();

        targetContainerName = Message.readString(in);
        targetEntityType = Message.readString(in);
    }

    @Override
    public String toString()
    {
        // Prints the target details before the owner position, the reverse of the stream order;
        // for example, a target at 1, 2, 3 appears as targetPosition=[1.0;2.0;3.0].
        StringBuilder sb = new StringBuilder("SensoryDataRecord: targetContainerName=");

        sb.append(targetContainerName).append(" targetEntityType=").append(targetEntityType);

        sb.append(" targetPosition=[");
        sb.append(targetX).append(";").append(targetY).append(";").append(targetZ);
        sb.append("] ownerPosition=[");
        sb.append(ownerX).append(";").append(ownerY).append(";").append(ownerZ).append("]");

        return sb.toString();
    }
}
