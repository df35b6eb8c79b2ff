package lormero.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Not a root element. It appears only nested, under the Libraries element of AgentInfo and
 * ServiceInfo. Each string becomes one Library element, in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Libraries", propOrder = {
        "library"
})
public class Libraries
        implements Serializable {

    @XmlElement(name = "Library")
    protected List<String> library;

    /**
     * Gets the value of the library property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the library property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLibrary().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     * @return the live list, created empty if not yet set
     */
    public List<String> getLibrary() {
        if (library == null) {
            library = new ArrayList<>();
        }
        return this.library;
    }

}
