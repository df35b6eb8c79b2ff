/*
 * Has the same fields as InterLinguaObservation, except that Positive is a String rather than a
 * boolean. A query can therefore leave its polarity unset as null or hold any text. The Param list
 * is created lazily and returned live.
 */
package across.data.interlingua;

import across.data.Param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaQuery implements Serializable {

    private String ObservationID;
    /**
     * Unlike the observation's boolean, this field has no default value, so moving a value between
     * the two types needs explicit conversion.
     */
    private String Positive;
    private String Type;
    private String ObjectAgent;
    private List<Param> Param;

    public String getObjectAgent() {
        return ObjectAgent;
    }

    public void setObjectAgent(String objectAgent) {
        ObjectAgent = objectAgent;
    }

    public String getObservationID() {
        return ObservationID;
    }

    public void setObservationID(String observationID) {
        ObservationID = observationID;
    }

    public List<Param> getParam() {
        if (Param  == null)
            this.Param = new ArrayList<Param>();
        return Param;
    }

    public void setParam(List<Param> param) {
        Param = param;
    }

    public String getPositive() {
        return Positive;
    }

    public void setPositive(String positive) {
        Positive = positive;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
