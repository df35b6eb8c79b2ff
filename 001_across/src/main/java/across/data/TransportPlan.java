package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for TransportPlan complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TransportPlan">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{ACROSS}TransportAction" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransportPlan", propOrder = {
    "TransportAction"
})
public class TransportPlan implements Serializable {

    // Actions are kept and written in list order. Nothing here checks that one action's
    // TargetLocation matches the next one's StartLocation.
    @XmlElement(name = "TransportAction")
    private List<TransportAction> TransportAction;

    /**
     * Gets the value of the TransportAction property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTransportAction().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TransportAction }
     * 
     * 
     */
    public List<TransportAction> getTransportAction() {
        // Created on first use, so actions can be added to a new plan directly.
        if (TransportAction == null) {
            TransportAction = new ArrayList<TransportAction>();
        }
        return TransportAction;
    }

    // Stores the caller's list without copying.
    public void setTransportAction(List<TransportAction> transportAction) {
        this.TransportAction = transportAction;
    }
}
