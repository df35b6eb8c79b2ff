package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for TransportPlanBase complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TransportPlanBase">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{ACROSS}TransportPlan" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransportPlanBase", propOrder = {
    "TransportPlan"
})
public class TransportPlanBase implements Serializable {

    // Plans keep their list order, and each becomes a TransportPlan child element. A null or empty
    // list writes none.
    @XmlElement(name = "TransportPlan")
    private List<TransportPlan> TransportPlan;

    /**
     * Gets the value of the TransportPlan property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTransportPlan().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TransportPlan }
     * 
     * 
     */
    public List<TransportPlan> getTransportPlan() {
        // Created on first use, so plans can be added to a new base directly.
        if (TransportPlan == null) {
            TransportPlan = new ArrayList<TransportPlan>();
        }
        return TransportPlan;
    }

    // Stores the caller's list itself, so later changes to it are shared.
    public void setTransportPlan(List<TransportPlan> TransportPlan) {
        this.TransportPlan = TransportPlan;
    }
}
