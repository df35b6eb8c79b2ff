/*
 * Carries one observation: an ID, a positive or negative flag, a type, an object agent name and a
 * list of Param entries. Only the Param list is created lazily; the string fields stay null until
 * they are set.
 */
package across.data.interlingua;

import across.data.Param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaObservation implements Serializable {
    private String ObservationID;
    /**
     * This is a primitive flag, so an observation whose flag was never set reads as false.
     */
    private boolean Positive;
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
        // Lazy creation makes getParam return the live list, so additions made through it change
        // this object.
        if (Param  == null)
            this.Param = new ArrayList<Param>();
        return Param;
    }

    public void setParam(List<Param> param) {
        Param = param;
    }

    public boolean isPositive() {
        return Positive;
    }

    public void setPositive(boolean positive) {
        Positive = positive;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
