/*
 * Records one trust reading: the agent it concerns, a content string, an observation ID and a
 * numeric trust value. Trust is a primitive double, so it reads 0.0 until set, while the three
 * strings read null. No range is enforced on Trust.
 */
package across.data.trust;

import java.io.Serializable;

public class TrustworthinessObservation  implements Serializable {

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getObservationid() {
        return Observationid;
    }

    public void setObservationid(String observationid) {
        Observationid = observationid;
    }

    public double getTrust() {
        return Trust;
    }

    public void setTrust(double trust) {
        Trust = trust;
    }

    private String AgentName;
    private String Content;
    private String Observationid;
    private double Trust;


}
