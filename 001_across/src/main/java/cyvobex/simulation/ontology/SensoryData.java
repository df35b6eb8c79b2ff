/*
 * Bundles the readings of all sensors at one simulation timestamp. It is externalized as the
 * timestamp, then a sensor count, then each Sensor's own stream form in list order.
 */
package cyvobex.simulation.ontology;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public class SensoryData implements Externalizable
{

    public long simulationTimestamp;
    public LinkedList<Sensor> sensor = new LinkedList<Sensor>();

    public SensoryData()
    {
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeLong(simulationTimestamp);

        out.writeInt(sensor.size());
        for (Sensor elem : sensor) {
            // Each Sensor is written inline through its own writeExternal rather than writeObject,
            // so the reader must build every Sensor itself, as readExternal does below.
            elem.writeExternal(out);
        }
    }

    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
    {
        simulationTimestamp = in.readLong();

        int cnt = in.readInt();
        for (int i = 0; i < cnt; i++) {
            Sensor s = new Sensor();
            s.readExternal(in);
            sensor.add(s);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("SensoryData: SimulationTimestamp=").append(simulationTimestamp);
        sb.append(" sensor=");
        for (Sensor elem : sensor) {
            sb.append("<");
            sb.append(elem.toString());
            sb.append(">,");
        }

        // Ends with two newlines, so snapshots printed one after another are separated by a blank
        // line.
        sb.append("\n\n");

        return sb.toString();
    }
}
