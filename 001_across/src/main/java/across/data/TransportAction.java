package across.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for TransportAction complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TransportAction">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ActionType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="StartLocation" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="TargetLocation" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransportAction", propOrder = {
    "ActionType",
    "StartLocation",
    "TargetLocation"
})
public class TransportAction implements Serializable {

    // All three are child elements written in this order. A null field is omitted on marshalling
    // even though the schema marks each one as required.
    @XmlElement(name = "ActionType")
    private String ActionType;
    @XmlElement(name = "StartLocation")
    private String StartLocation;
    // Nothing here checks that TargetLocation differs from StartLocation or that either names a
    // known location.
    @XmlElement(name = "TargetLocation")
    private String TargetLocation;

    /**
     * Gets the value of the ActionType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActionType() {
        // Null when the ActionType element was absent from the input. The value is free text and
        // is not checked against any fixed set.
        return ActionType;
    }

    /**
     * Sets the value of the ActionType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActionType(String value) {
        this.ActionType = value;
    }

    /**
     * Gets the value of the StartLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStartLocation() {
        return StartLocation;
    }

    /**
     * Sets the value of the StartLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStartLocation(String value) {
        // Stored as given. An empty string is kept and written as an empty element.
        this.StartLocation = value;
    }

    /**
     * Gets the value of the TargetLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetLocation() {
        return TargetLocation;
    }

    /**
     * Sets the value of the TargetLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetLocation(String value) {
        this.TargetLocation = value;
    }
}
