/*
 * Holds per-agent statistics: an agent name, a shape type and a content string, together with an
 * observation count, a time value and four doubles for averages and bounds. Every accessor is a
 * plain read or write with no checks.
 */
package across.data.trust;

import java.io.Serializable;

public class AgentTrustfulness implements Serializable {

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public double getAvg() {
        return Avg;
    }

    public void setAvg(double avg) {
        Avg = avg;
    }

    public double getAvg2() {
        return Avg2;
    }

    public void setAvg2(double avg2) {
        Avg2 = avg2;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public long getCurrentTime() {
        return CurrentTime;
    }

    public void setCurrentTime(long currentTime) {
        CurrentTime = currentTime;
    }

    public double getMax() {
        return Max;
    }

    public void setMax(double max) {
        Max = max;
    }

    public double getMin() {
        return Min;
    }

    public void setMin(double min) {
        Min = min;
    }

    public long getNumOfObservations() {
        return NumOfObservations;
    }

    public void setNumOfObservations(long numOfObservations) {
        NumOfObservations = numOfObservations;
    }

    public String getShapeType() {
        return ShapeType;
    }

    public void setShapeType(String shapeType) {
        ShapeType = shapeType;
    }

    /**
     * The numeric fields are primitives, so an unset record reads zero for the count, the time and
     * all four doubles rather than showing them as missing.
     */
    private long CurrentTime;
    private long NumOfObservations;
    private double Avg;
    private double Avg2;
    /**
     * Nothing keeps Min at or below Max or the averages between them; each value is stored exactly
     * as given.
     */
    private double Min;
    private double Max;

    private String AgentName;
    private String ShapeType;
    private String Content;
}
