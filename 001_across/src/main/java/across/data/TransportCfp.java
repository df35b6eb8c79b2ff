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
 * Java class for TransportCfp complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TransportCfp">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{ACROSS}TransportBatch" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="RequestTime" type="{http://www.w3.org/2001/XMLSchema}long" use="required" />
 *       &lt;attribute name="Requestid" type="{http://www.w3.org/2001/XMLSchema}string" use="required" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransportCfp", propOrder = {
    "TransportBatch"
})
public class TransportCfp implements Serializable {

    // RequestTime is a primitive long, so a missing attribute reads as 0. Requestid stays null
    // when missing.
    @XmlAttribute(name = "RequestTime")
    private long RequestTime;
    @XmlAttribute(name = "Requestid")
    private String Requestid;
    @XmlElement(name = "TransportBatch")
    private List<TransportBatch> TransportBatch;

    /**
     * Gets the value of the Requestid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestid() {
        return Requestid;
    }

    /**
     * Sets the value of the Requestid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestid(String value) {
        this.Requestid = value;
    }

    /**
     * Gets the value of the RequestTime property.
     * 
     */
    public long getRequestTime() {
        return RequestTime;
    }

    /**
     * Sets the value of the RequestTime property.
     * 
     */
    public void setRequestTime(long value) {
        this.RequestTime = value;
    }

    /**
     * Gets the value of the TransportBatch property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTransportBatch().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TransportBatch }
     * 
     * 
     */
    public List<TransportBatch> getTransportBatch() {
        // Lazy creation means this getter never returns null, so batches can be added to a new
        // request directly.
        if (TransportBatch == null) {
            TransportBatch = new ArrayList<TransportBatch>();
        }
        return this.TransportBatch;
    }

    // Stores the caller's list itself. A null here is replaced by a new list on the next
    // getTransportBatch call.
    public void setTransportBatch(List<TransportBatch> TransportBatch) {
        this.TransportBatch = TransportBatch;
    }

    // Requestid must be non-null, since it is dereferenced. With time 5, id r1 and no batches, the
    // result is "<<TransportCfp requestTime=5 requestid=r1 TransportBatch=>>".
    public String toString(){
        StringBuffer sb = new StringBuffer("<<TransportCfp");
        sb.append(" requestTime=");sb.append(Long.toString(RequestTime));
        sb.append(" requestid=");sb.append(Requestid.toString());
        sb.append(" TransportBatch=");
        // A null or empty batch list prints nothing after the label. Otherwise each batch prints
        // through its own toString, so every batch must have all object fields set.
        if(TransportBatch != null && TransportBatch.size()>0){
            sb.append(TransportBatch.toString());
        }
        sb.append(">>");
        return sb.toString();
    }
}
