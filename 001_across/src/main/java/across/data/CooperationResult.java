package across.data;

import java.io.Serializable;

/**
 * The coalition leader's final word on a request to its members.
 */
public class CooperationResult implements Serializable {

    private String Requestid;

    public String getRequestid() {
        return Requestid;
    }

    public void setRequestid(String value) {
        this.Requestid = value;
    }
}
