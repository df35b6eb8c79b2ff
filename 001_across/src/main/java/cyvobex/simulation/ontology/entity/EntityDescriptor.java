/*
 * Holds everything needed to start one simulated entity: a start time in system milliseconds, the
 * description of its type, and seven name-keyed maps of configuration values, one map per value
 * kind. writeExternal and readExternal move it through a Java object stream in one fixed order:
 * the start time, then the nested type descriptor, then each map as a count followed by its
 * entries. Both methods must stay in step, because the reader trusts the counts and value kinds
 * the writer put down. toString gives a debug dump that ends with the type's own dump.
 */
package cyvobex.simulation.ontology.entity;

import lormero.ontology.Message;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Komplexni popis entity
 */
public class EntityDescriptor implements Externalizable {

    //Systemovy cas, kdy ma byt entita spustena
    public long startTime;
    //Popisovac typu entity
    public EntityTypeDescriptor typeDescriptor;
    //Nastaveni entity
    public LinkedHashMap<String, String> confParamsString;
    public LinkedHashMap<String, Double> confParamsDouble;
    public LinkedHashMap<String, Integer> confParamsInteger;
    public LinkedHashMap<String, Boolean> confParamsBoolean;
    public LinkedHashMap<String, Long> confParamsLong;
    /**
     * Named file contents kept as streams; writeExternal reads each one to its end and then calls
     * reset, so a stream placed here must support reset back to its start.
     */
    public LinkedHashMap<String, InputStream> confFiles;
    /**
     * Arbitrary named values sent with writeObject, so each one must be serializable by the stream
     * it is written to.
     */
    public LinkedHashMap<String, Object> confObjects;

    /**
     * Public no-argument constructor required by Externalizable; all fields stay null until
     * readExternal fills them.
     */
    public EntityDescriptor() {
    }

    /**
     * Stores the given maps by reference without copying, so later changes made by the caller show
     * up here and in what gets serialized.
     */
    public EntityDescriptor(long startTime, EntityTypeDescriptor typeDescriptor, LinkedHashMap<String, String> confParamsString, LinkedHashMap<String, Double> confParamsDouble, LinkedHashMap<String, Integer> confParamsInteger, LinkedHashMap<String, Boolean> confParamsBoolean, LinkedHashMap<String, Long> confParamsLong, LinkedHashMap<String, InputStream> confFiles, LinkedHashMap<String, Object> confObjects) {
        this.startTime = startTime;
        this.typeDescriptor = typeDescriptor;
        this.confParamsString = confParamsString;
        this.confParamsDouble = confParamsDouble;
        this.confParamsInteger = confParamsInteger;
        this.confParamsBoolean = confParamsBoolean;
        this.confParamsLong = confParamsLong;
        this.confFiles = confFiles;
        this.confObjects = confObjects;
    }

    /**
     * For serialization
     *
     * @param out
     * @throws java.io.IOException
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // The layout starts with the start time and then the nested type descriptor, so
        // typeDescriptor must be set before writing.
        out.writeLong(startTime);
        typeDescriptor.writeExternal(out);
        // Each map is written as its size followed by key/value pairs in insertion order; for
        // example, confParamsDouble holding {speed=2.5} writes the int 1, the string speed and the
        // double 2.5.
        out.writeInt(confParamsString.size());
        for (Map.Entry<String, String> elem : confParamsString.entrySet()) {
            Message.writeString(out, elem.getKey());
            Message.writeString(out, elem.getValue());
        }
        out.writeInt(confParamsDouble.size());
        for (Map.Entry<String, Double> elem : confParamsDouble.entrySet()) {
            Message.writeString(out, elem.getKey());
            out.writeDouble(elem.getValue());
        }
        out.writeInt(confParamsInteger.size());
        for (Map.Entry<String, Integer> elem : confParamsInteger.entrySet()) {
            Message.writeString(out, elem.getKey());
            out.writeInt(elem.getValue());
        }
        out.writeInt(confParamsBoolean.size());
        for (Map.Entry<String, Boolean> elem : confParamsBoolean.entrySet()) {
            Message.writeString(out, elem.getKey());
            out.writeBoolean(elem.getValue());
        }
        out.writeInt(confParamsLong.size());
        for (Map.Entry<String, Long> elem : confParamsLong.entrySet()) {
            Message.writeString(out, elem.getKey());
            out.writeLong(elem.getValue());
        }
        out.writeInt(confFiles.size());
        for (Map.Entry<String, InputStream> elem : confFiles.entrySet()) {
            Message.writeString(out, elem.getKey());
            InputStream is = elem.getValue();
            // The byte count is taken from available() before reading, so the reader knows how
            // many single bytes follow; a stream with 5 unread bytes writes 5 and then those 5
            // bytes.
            int cnt = is.available();
            out.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                out.writeByte(is.read());
            }
            // Rewinds the stream to its mark, which is the start for a fresh ByteArrayInputStream,
            // so the same descriptor can be written again later.
            is.reset();

        }
        out.writeInt(confObjects.size());
        for (Map.Entry<String, Object> elem : confObjects.entrySet()) {
            Message.writeString(out, elem.getKey());
            // Values go through standard object serialization, which writes the whole object graph
            // rather than hand-picked fields.
            out.writeObject(elem.getValue());
        }
    }

    /**
     * For serialization
     *
     * @param in
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads the fields in exactly the order writeExternal wrote them; every map is replaced by
        // a fresh one, so any earlier contents are dropped.
        startTime = in.readLong();
        typeDescriptor = new EntityTypeDescriptor();
        // The nested type descriptor is created empty and then fills itself from the same stream,
        // mirroring the nested call in writeExternal.
        typeDescriptor.readExternal(in);
        int cnt = in.readInt();
        confParamsString = new LinkedHashMap<String, String>();
        for (int i = 0; i < cnt; i++) {
            // Java evaluates arguments left to right, so the key is read before its value, which
            // matches the written pair order.
            confParamsString.put(Message.readString(in), Message.readString(in));
        }
        cnt = in.readInt();
        confParamsDouble = new LinkedHashMap<String, Double>();
        for (int i = 0; i < cnt; i++) {
            confParamsDouble.put(Message.readString(in), in.readDouble());
        }
        cnt = in.readInt();
        confParamsInteger = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < cnt; i++) {
            confParamsInteger.put(Message.readString(in), in.readInt());
        }
        cnt = in.readInt();
        confParamsBoolean = new LinkedHashMap<String, Boolean>();
        for (int i = 0; i < cnt; i++) {
            confParamsBoolean.put(Message.readString(in), in.readBoolean());
        }
        cnt = in.readInt();
     confParamsLong = new LinkedHashMap<String, Long>();
     for (int i = 0; i < cnt; i++) {
         confParamsLong.put(Message.readString(in), in.readLong());
     }
        confFiles = new LinkedHashMap<String, InputStream>();
        cnt = in.readInt();
        for (int i = 0; i < cnt; i++) {
            String k = Message.readString(in);
            int nb = in.readInt();
            // File bytes come back as an in-memory ByteArrayInputStream, whose reset rewinds to
            // the start, so a descriptor that was read in can be written out again.
            byte[] data = new byte[nb];
            for (int j = 0; j < nb; j++) {
                data[j] = in.readByte();
            }
            confFiles.put(k, new ByteArrayInputStream(data));
        }
        cnt = in.readInt();
        confObjects = new LinkedHashMap<String, Object>();
        for (int i = 0; i < cnt; i++) {
            // readObject throws ClassNotFoundException when the class of a value cannot be found
            // on the receiving side.
            confObjects.put(Message.readString(in), in.readObject());
        }
    }

    @Override
    public String toString() {
        // Each map prints as key=value; entries inside a labelled pair of parentheses.
        StringBuilder sb = new StringBuilder("EntityDescriptor: startTime=");
        sb.append(startTime).append(" millis StringParams=(");
        for (Map.Entry elem : confParamsString.entrySet()) {
            sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
        }
        sb.append(") DoubleParams=(");
        for (Map.Entry elem : confParamsDouble.entrySet()) {
            sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
        }
        sb.append(") IntegerParams=(");
        for (Map.Entry elem : confParamsInteger.entrySet()) {
            sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
        }
        sb.append(") BooleanParams=(");
        for (Map.Entry elem : confParamsBoolean.entrySet()) {
            sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
        }
     sb.append(") LongParams=(");
     for (Map.Entry elem : confParamsLong.entrySet()) {
         sb.append(elem.getKey()).append("=").append(elem.getValue()).append(";");
     }
        sb.append(") confFiles=(");
        for (Map.Entry elem : confFiles.entrySet()) {
            // Files print only their names, never their contents, and entries with a null stream
            // are skipped.
            if(elem.getValue()!=null) sb.append(elem.getKey()).append(";");
        }
        sb.append(") confObjects=(");
        for (Map.Entry elem : confObjects.entrySet()) {
            // Objects print their own toString between line breaks, so multi-line output keeps its
            // shape.
            if(elem.getValue()!=null) sb.append(elem.getKey()).append("=\n").append(elem.getValue().toString()).append("\n;");
        }
        // The type descriptor's dump comes last on its own line, so typeDescriptor must not be
        // null here.
        sb.append(")\n").append(typeDescriptor.toString());

        return sb.toString();
    }
}
