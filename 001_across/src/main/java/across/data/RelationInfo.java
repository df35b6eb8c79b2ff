package across.data;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for RelationInfo complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RelationInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="OwnerAgentName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="{ACROSS}ColumnData" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RelationInfo", propOrder = {
    "OwnerAgentName",
    "ColumnData"
})
public class RelationInfo implements Serializable {

    // This type is not a root element, so it is marshalled only inside an enclosing type or
    // wrapped in a JAXBElement.
    @XmlElement(name = "OwnerAgentName")
    private String OwnerAgentName;
    @XmlElement(name = "ColumnData")
    private List<ColumnData> ColumnData;

    /**
     * Gets the value of the ColumnData property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getColumnData().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ColumnData }
     * 
     * 
     */
    public List<ColumnData> getColumnData() {
        // Unlike the lazily created lists in other types, this returns null until a list is set or
        // a ColumnData element is unmarshalled. Check for null before calling add.
        return ColumnData;
    }

    // Keeps the caller's list without copying, so both sides see later changes.
    public void setColumnData(List<ColumnData> ColumnData) {
        this.ColumnData = ColumnData;
    }  
    
    /**
     * Gets the value of the OwnerAgentName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOwnerAgentName() {
        // Null when the OwnerAgentName element was absent from the input.
        return OwnerAgentName;
    }

    /**
     * Sets the value of the OwnerAgentName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOwnerAgentName(String value) {
        this.OwnerAgentName = value;
    }

}
