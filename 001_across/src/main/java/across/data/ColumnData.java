/*
 * Binds one column of a relation table to XML through its fields: ColumnTitle is an attribute and
 * each AgentData entry is a child element. There is no setter for the agent list; callers fill the
 * list that getAgentData returns.
 */
package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ColumnData complex type: a titled column of agents in a relation table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnData", propOrder = {
    "AgentData"
})
public class ColumnData implements Serializable {

    @XmlElement(name = "AgentData")
    private List<AgentData> AgentData;
    @XmlAttribute(name = "ColumnTitle")
    private String ColumnTitle;

    // Creates the list on first call, so the result is never null; it returns the field itself, so
    // entries added to it become part of this column.
    public List<AgentData> getAgentData() {
        if (AgentData == null) {
            AgentData = new ArrayList<AgentData>();
        }
        return this.AgentData;
    }

    public String getColumnTitle() {
        return ColumnTitle;
    }

    public void setColumnTitle(String value) {
        this.ColumnTitle = value;
    }
}
