package lormero.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element, so an AgentList can be a whole XML document. Each list entry becomes one AgentInfo
 * child, in list order, and a null or empty list gives an empty AgentList element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "agentInfo"
})
@XmlRootElement(name = "AgentList")
public class AgentList
        implements Serializable {

    @XmlElement(name = "AgentInfo")
    protected List<AgentInfo> agentInfo;

    /**
     * Gets the value of the agentInfo property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the agentInfo property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAgentInfo().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentInfo }
     *
     * @return the live list, created empty if not yet set
     */
    public List<AgentInfo> getAgentInfo() {
        if (agentInfo == null) {
            agentInfo = new ArrayList<>();
        }
        return this.agentInfo;
    }

}
