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
 * Java class for Resource complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Resource">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{ACROSS}AvailableAction" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="capacity" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="homeLocation" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lastLocation" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lastLocationTime" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="nextLocation" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="resid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="availabilityTime" type="{http://www.w3.org/2001/XMLSchema}long" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Resource", propOrder = {
    "AvailableAction"
})
public class Resource implements Serializable{

    // Primitive long attributes cannot be absent. A missing attribute leaves 0, and marshalling
    // always writes them, 0 included, so 0 cannot be told apart from a missing attribute.
    @XmlAttribute(name = "capacity")
    private long capacity;
    @XmlAttribute(name = "lastLocationTime")
    private long lastLocationTime;
    @XmlAttribute(name = "availabilityTime")
    private long availabilityTime;
    // String attributes stay null when missing and are then left out of the output.
    @XmlAttribute(name = "resid")
    private String resid;
    @XmlAttribute(name = "type")
    private String type;
    @XmlAttribute(name = "homeLocation")
    private String homeLocation;
    @XmlAttribute(name = "lastLocation")
    private String lastLocation;
    @XmlAttribute(name = "nextLocation")
    private String nextLocation;
    // Each string becomes its own AvailableAction child element, in list order. All other fields
    // travel as attributes.
    @XmlElement(name = "AvailableAction")
    private List<String> AvailableAction;

    /**
     * Gets the value of the availabilityTime property.
     * 
     */
    public long getAvailabilityTime() {
        return availabilityTime;
    }

    /**
     * Sets the value of the availabilityTime property.
     * 
     */
    public void setAvailabilityTime(long value) {
        this.availabilityTime = value;
    }

    /**
     * Gets the value of the AvailableAction property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAvailableAction().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAvailableAction() {
        // Created on first use, so actions can be added to a new resource directly.
        if (AvailableAction == null) {
            AvailableAction = new ArrayList<String>();
        }
        return AvailableAction;
    }

    // Stores the caller's list itself, and changes made through either reference are shared.
    public void setAvailableAction(List<String> AvailableAction) {
        this.AvailableAction = AvailableAction;
    }  

    /**
     * Gets the value of the capacity property.
     * 
     */
    public long getCapacity() {
        return capacity;
    }

    /**
     * Sets the value of the capacity property.
     * 
     */
    public void setCapacity(long value) {
        // Stored unchecked, and negative values are kept as given.
        this.capacity = value;
    }

    /**
     * Gets the value of the homeLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHomeLocation() {
        return homeLocation;
    }

    /**
     * Sets the value of the homeLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHomeLocation(String value) {
        this.homeLocation = value;
    }

    /**
     * Gets the value of the lastLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLastLocation() {
        return lastLocation;
    }

    /**
     * Sets the value of the lastLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLastLocation(String value) {
        this.lastLocation = value;
    }

    /**
     * Gets the value of the lastLocationTime property.
     * 
     */
    public long getLastLocationTime() {
        return lastLocationTime;
    }

    /**
     * Sets the value of the lastLocationTime property.
     * 
     */
    public void setLastLocationTime(long value) {
        // No ordering between lastLocationTime and availabilityTime is enforced here. Any long
        // value is stored as given.
        this.lastLocationTime = value;
    }

    /**
     * Gets the value of the nextLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNextLocation() {
        return nextLocation;
    }

    /**
     * Sets the value of the nextLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNextLocation(String value) {
        this.nextLocation = value;
    }

    /**
     * Gets the value of the resid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResid() {
        // Null when the resid attribute was absent. Nothing here checks that it is unique among
        // resources.
        return resid;
    }

    /**
     * Sets the value of the resid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResid(String value) {
        this.resid = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        // This is the lowercase type attribute, separate from the Type element of PublicParams.
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
