package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SemiPrivateParams complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SemiPrivateParams", propOrder = {
    "Resource",
    "Param"
})
public class SemiPrivateParams implements Serializable {

    // propOrder places all Resource elements before all Param elements in the output.
    @XmlElement(name = "Resource")
    private List<Resource> Resource;
    @XmlElement(name = "Param")
    private List<Param> Param;

    /**
     * Gets the value of the Param property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *   getParam().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Param }
     *
     */
    public List<Param> getParam() {
        // Lazy creation means getParam never returns null. A list is allocated even when nothing
        // is added to it.
        if (Param == null) {
            Param = new ArrayList<Param>();
        }
        return Param;
    }

    // Stores the caller's list without copying.
    public void setParam(List<Param> Param) {
        this.Param = Param;
    }

    /**
     * Gets the value of the Resource property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *   getResource().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Resource }
     *
     */
    public List<Resource> getResource() {
        // Same rule as getParam: this never returns null, and a null set through setResource is
        // replaced by a new empty list on the next call.
        if (Resource == null) {
            Resource = new ArrayList<Resource>();
        }
        return Resource;
    }

    public void setResource(List<Resource> Resource) {
        this.Resource = Resource;
    }

}
