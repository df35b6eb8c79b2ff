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
 * Root element holding LormeroParam entries, one child per list entry in list order. A null or
 * empty list gives an empty LormeroParams element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "lormeroParam"
})
@XmlRootElement(name = "LormeroParams")
public class LormeroParams
        implements Serializable {

    @XmlElement(name = "LormeroParam")
    protected List<LormeroParam> lormeroParam;

    /**
     * Gets the value of the LormeroParam property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the LormeroParam property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLormeroParam().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LormeroParam }
     *
     * @return the live list, created empty if not yet set
     */
    public List<LormeroParam> getLormeroParam() {
        // Lazy creation keeps the getter from returning null, and repeated calls share one list.
        if (lormeroParam == null) {
            lormeroParam = new ArrayList<>();
        }
        return this.lormeroParam;
    }

}
