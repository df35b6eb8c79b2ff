/*
 * Describes a sensor by ID, type and a list of LormeroParam values, with value-based equality and
 * an externalized stream form. equals and hashCode use all three fields: two descriptions match
 * only when both strings agree (two nulls count as agreeing) and the parameter lists are equal
 * element by element in order. The stream layout is ID, type, parameter count, then each parameter
 * as a serialized object. readExternal reads them back in that order and appends to the current
 * list.
 */
package cyvobex.simulation.ontology;

import lormero.ontology.LormeroParam;
import lormero.ontology.Message;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.List;

public class SensorDescription implements Externalizable
{

    private String _SensorID;
    private String _SensorType;
    private LinkedList<LormeroParam> _LormeroParam = new LinkedList<LormeroParam>();

    public String getSensorID()
    {
        return _SensorID;
    }

    public void setSensorID(String _SensorID)
    {
        this._SensorID = _SensorID;
    }

    public String getSensorType()
    {
        return _SensorType;
    }

    public void setSensorType(String _SensorType)
    {
        this._SensorType = _SensorType;
    }

    /**
     * Returns the live backing list; callers add parameters through it, and those changes affect
     * equals, hashCode and what gets written.
     */
    public List<LormeroParam> getLormeroParam()
    {
        return _LormeroParam;
    }

    @Override
    public boolean equals(Object ob)
    {
        if (this == ob) {
            return true;
        }
        if (ob instanceof SensorDescription == false) {
            return false;
        }
        SensorDescription tob = (SensorDescription) ob;
        // Null-aware string comparison: a null ID equals only another null ID, and otherwise
        // String.equals decides.
        if (this._SensorID != null) {
            if (tob._SensorID == null) {
                return false;
            }
            if (this._SensorID.equals(tob._SensorID) == false) {
                return false;
            }
        } else if (tob._SensorID != null) {
            return false;
        }
        if (this._SensorType != null) {
            if (tob._SensorType == null) {
                return false;
            }
            if (this._SensorType.equals(tob._SensorType) == false) {
                return false;
            }
        } else if (tob._SensorType != null) {
            return false;
        }
        // _LormeroParam is set at construction and never reassigned, so these null checks always
        // take the non-null path.
        if (this._LormeroParam != null) {
            if (tob._LormeroParam == null) {
                return false;
            }
            if (this._LormeroParam.equals(tob._LormeroParam) == false) {
                return false;
            }
        } else if (tob._LormeroParam != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int h = 0;
        // Combines the three field hashes with base 127, giving 16129*id + 127*type + params in
        // int arithmetic that wraps on overflow. For example, hashes 1, 2 and 3 give 16129 + 254 +
        // 3 = 16386. A null field adds 0.
        h = 127 * h + (this._SensorID != null ? this._SensorID.hashCode() : 0);
        h = 127 * h + (this._SensorType != null ? this._SensorType.hashCode() : 0);
        h = 127 * h + (this._LormeroParam != null ? this._LormeroParam.hashCode() : 0);
        return h;
    }

    @Override
    public String toString()
    {
        // A field is printed only when it is non-null, so a description with nothing set prints as
        // <<SensorDescription LormeroParam=[]>>.
        StringBuffer sb = new StringBuffer("<<SensorDescription");
        if (_SensorID != null) {
            sb.append(" SensorID=");
            sb.append(this._SensorID.toString());
        }
        if (_SensorType != null) {
            sb.append(" SensorType=");
            sb.append(this._SensorType.toString());
        }
        if (_LormeroParam != null) {
            sb.append(" LormeroParam=");
            sb.append(this._LormeroParam.toString());
        }
        sb.append(">>");
        return sb.toString();
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        Message.writeString(out, _SensorID);
        Message.writeString(out, _SensorType);
        out.writeInt(_LormeroParam.size());
        for (LormeroParam elem : _LormeroParam) {
            // Parameters are written with writeObject rather than inline, so each LormeroParam
            // must itself be serializable by the stream.
            out.writeObject(elem);
        }
    }

    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
    {
        _SensorID = Message.readString(in);
        _SensorType = Message.readString(in);

        int cnt = in.readInt();
        for (int i = 0; i < cnt; i++) {
            _LormeroParam.add((LormeroParam) in.readObject());
        }
    }
}
