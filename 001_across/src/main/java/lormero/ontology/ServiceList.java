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
 * Root element of a service listing. Each ServiceInfo in the list becomes one child element, in
 * list order. A null or empty list gives an empty ServiceList element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "serviceInfo"
})
@XmlRootElement(name = "ServiceList")
public class ServiceList
        implements Serializable {

    @XmlElement(name = "ServiceInfo")
    protected List<ServiceInfo> serviceInfo;

    /**
     * Gets the value of the serviceInfo property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the serviceInfo property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getServiceInfo().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ServiceInfo }
     *
     * @return the live list, created empty if not yet set
     */
    public List<ServiceInfo> getServiceInfo() {
        // Allocating here means callers never see null and always change the same list that gets
        // marshalled.
        if (serviceInfo == null) {
            serviceInfo = new ArrayList<>();
        }
        return this.serviceInfo;
    }

}
