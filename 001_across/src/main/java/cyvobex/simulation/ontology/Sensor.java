/*
 * Carries one sensor's readings as a sensor ID plus an ordered list of SensoryDataRecord entries,
 * sent over a stream with Java externalization. writeExternal writes the ID, then the record
 * count, then each record. readExternal must read in that same order, so a change to one side
 * needs the matching change on the other.
 */
package cyvobex.simulation.ontology;

import lormero.ontology.Message;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public class Sensor implements Externalizable
{

    public String sensorID = null;
    public LinkedList<SensoryDataRecord> sensoryDataRecord = new LinkedList<SensoryDataRecord>();

    public Sensor()
    {
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        Message.writeString(out, sensorID);

        out.writeInt(sensoryDataRecord.size());
        for (SensoryDataRecord elem : sensoryDataRecord) {
            elem.writeExternal(out);
        }
    }

    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
    {
        sensorID = Message.readString(in);

        // Records are appended to the existing list without clearing it first, so an instance that
        // is read into again keeps its earlier records.
        int cnt = in.readInt();
        for (int i = 0; i < cnt; i++) {
            SensoryDataRecord sdr = new SensoryDataRecord();
            sdr.readExternal(in);
            sensoryDataRecord.add(sdr);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("Sensor: sensorID=");
        sb.append(sensorID);

        sb.append(" sensoryDataRecord=");
        for (SensoryDataRecord elem : sensoryDataRecord) {
            sb.append("<");
            sb.append(elem.toString());
            sb.append(">,");
        }

        return sb.toString();
    }
}
