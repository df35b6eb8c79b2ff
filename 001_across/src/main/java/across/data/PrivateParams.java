package across.data;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for PrivateParams complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PrivateParams">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{ACROSS}CoalitionRestrictions"/>
 *         &lt;element ref="{ACROSS}CoalitionLeaderRestrictions"/>
 *         &lt;element ref="{ACROSS}CoalitionGoalRestrictions"/>
 *         &lt;element ref="{ACROSS}AllianceRestrictions"/>
 *         &lt;element ref="{ACROSS}Resource" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrivateParams", propOrder = {
    "CoalitionRestrictions",
    "CoalitionLeaderRestrictions",
    "CoalitionGoalRestrictions",
    "AllianceRestrictions",
    "Resource"
})
@XmlRootElement(name="PrivateParams")
public class PrivateParams implements Serializable {

    // With FIELD access JAXB reads and writes these fields directly, not through the accessors
    // below. The propOrder entries name these fields, so renaming a field without updating
    // propOrder makes JAXB reject the class when the context is built.
    @XmlElement(name = "CoalitionRestrictions")
    private CoalitionRestrictions CoalitionRestrictions;
    @XmlElement(name = "CoalitionLeaderRestrictions")
    private CoalitionLeaderRestrictions CoalitionLeaderRestrictions;
    @XmlElement(name = "CoalitionGoalRestrictions")
    private CoalitionGoalRestrictions CoalitionGoalRestrictions;
    @XmlElement(name = "AllianceRestrictions")
    private AllianceRestrictions AllianceRestrictions;
    // Elements are written in propOrder sequence, so Resource entries always follow the four
    // restriction elements. A null or empty list writes no Resource element.
    @XmlElement(name = "Resource")
    private List<Resource> Resource;

    /**
     * Gets the value of the AllianceRestrictions property.
     * 
     * @return
     *     possible object is
     *     {@link AllianceRestrictions }
     *     
     */
    public AllianceRestrictions getAllianceRestrictions() {
        return AllianceRestrictions;
    }

    /**
     * Sets the value of the AllianceRestrictions property.
     * 
     * @param value
     *     allowed object is
     *     {@link AllianceRestrictions }
     *     
     */
    public void setAllianceRestrictions(AllianceRestrictions value) {
        this.AllianceRestrictions = value;
    }

    /**
     * Gets the value of the CoalitionGoalRestrictions property.
     * 
     * @return
     *     possible object is
     *     {@link CoalitionGoalRestrictions }
     *     
     */
    public CoalitionGoalRestrictions getCoalitionGoalRestrictions() {
        return CoalitionGoalRestrictions;
    }

    /**
     * Sets the value of the CoalitionGoalRestrictions property.
     * 
     * @param value
     *     allowed object is
     *     {@link CoalitionGoalRestrictions }
     *     
     */
    public void setCoalitionGoalRestrictions(CoalitionGoalRestrictions value) {
        this.CoalitionGoalRestrictions = value;
    }

    /**
     * Gets the value of the CoalitionLeaderRestrictions property.
     * 
     * @return
     *     possible object is
     *     {@link CoalitionLeaderRestrictions }
     *     
     */
    public CoalitionLeaderRestrictions getCoalitionLeaderRestrictions() {
        return CoalitionLeaderRestrictions;
    }

    /**
     * Sets the value of the CoalitionLeaderRestrictions property.
     * 
     * @param value
     *     allowed object is
     *     {@link CoalitionLeaderRestrictions }
     *     
     */
    public void setCoalitionLeaderRestrictions(CoalitionLeaderRestrictions value) {
        this.CoalitionLeaderRestrictions = value;
    }

    /**
     * Gets the value of the CoalitionRestrictions property.
     * 
     * @return
     *     possible object is
     *     {@link CoalitionRestrictions }
     *     
     */
    public CoalitionRestrictions getCoalitionRestrictions() {
        // Holds null if the element was absent when unmarshalled, and marshalling then omits it
        // even though the schema lists it as required. The same holds for the other three
        // restriction getters.
        return CoalitionRestrictions;
    }

    /**
     * Sets the value of the CoalitionRestrictions property.
     * 
     * @param value
     *     allowed object is
     *     {@link CoalitionRestrictions }
     *     
     */
    public void setCoalitionRestrictions(CoalitionRestrictions value) {
        this.CoalitionRestrictions = value;
    }

    /**
     * Gets the value of the Resource property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResource().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Resource }
     * 
     * 
     */
    public List<Resource> getResource() {
        // Returns null until a list is set or unmarshalling finds at least one Resource element,
        // so callers must check for null before adding to it.
        return Resource;
    }

    // Keeps the caller's list itself, not a copy, so later changes to it show up here and in the
    // marshalled output. Passing null removes all Resource elements.
    public void setResource(List<Resource> Resource) {
        this.Resource = Resource;
    }  

}
