package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for PublicParams complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PublicParams">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{ACROSS}Type"/>
 *         &lt;element ref="{ACROSS}Param" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PublicParams", propOrder = {
    "Type",
    "Param"
})
@XmlRootElement(name="PublicParams")
public class PublicParams implements Serializable {

    // Type is written before Param because of propOrder, and both field names must stay in step
    // with that list.
    @XmlElement(name = "Type")
    private String Type;
    @XmlElement(name = "Param")
    private List<Param> Param;

    /**
     * Gets the value of the Param property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParam().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Param }
     * 
     * 
     */
    public List<Param> getParam() {
        // Creating the list on first access means this getter never returns null, so
        // getParam().add works on a new object and also after setParam(null).
        if (Param == null) {
            Param = new ArrayList<Param>();
        }
        return Param;
    }

    // Stores the given list itself. A null here is replaced by a new empty list on the next
    // getParam call.
    public void setParam(List<Param> Param) {
        this.Param = Param;
    }  

    /**
     * Gets the value of the Type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return Type;
    }

    /**
     * Sets the value of the Type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.Type = value;
    }

}
