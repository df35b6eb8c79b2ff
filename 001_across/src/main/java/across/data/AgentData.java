/*
 * Binds the four agent properties as XML attributes through field access, with plain getters and
 * setters.
 */
package across.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for AgentData complex type: one agent in a column of a relation table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgentData", propOrder = {})
public class AgentData implements Serializable {

    @XmlAttribute(name = "AgentName")
    private String AgentName;
    @XmlAttribute(name = "ContainerName")
    private String ContainerName;
    @XmlAttribute(name = "InfoString")
    private String InfoString;
    // Parsed as a byte, so it holds values from -128 to 127. An absent attribute leaves 0.
    @XmlAttribute(name = "InfoColor")
    private byte InfoColor;

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String value) {
        this.AgentName = value;
    }

    public String getContainerName() {
        return ContainerName;
    }

    public void setContainerName(String value) {
        this.ContainerName = value;
    }

    public String getInfoString() {
        return InfoString;
    }

    public void setInfoString(String value) {
        this.InfoString = value;
    }

    public byte getInfoColor() {
        return InfoColor;
    }

    public void setInfoColor(byte value) {
        this.InfoColor = value;
    }
}
