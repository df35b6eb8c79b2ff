package across.data;

import lormero.container.transport.Address;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for TransportBatch complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TransportBatch">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Batchid" type="{http://www.w3.org/2001/XMLSchema}long" use="required" />
 *       &lt;attribute name="ComodityName" type="{http://www.w3.org/2001/XMLSchema}string" use="required" />
 *       &lt;attribute name="Count" type="{http://www.w3.org/2001/XMLSchema}long" use="required" />
 *       &lt;attribute name="Start" type="{http://www.w3.org/2001/XMLSchema}string" use="required" />
 *       &lt;attribute name="Target" type="{http://www.w3.org/2001/XMLSchema}string" use="required" />
 *       &lt;attribute name="StartAddress" type="{ACROSS}Address" use="required" />
 *       &lt;attribute name="StartTime" type="{http://www.w3.org/2001/XMLSchema}long" use="required" />
 *       &lt;attribute name="TargetAddress" type="{ACROSS}Address" use="required" />
 *       &lt;attribute name="TargetTime" type="{http://www.w3.org/2001/XMLSchema}long" use="required" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 *     
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransportBatch", propOrder = {})
public class TransportBatch implements Serializable {

    // Every field is an attribute, so propOrder is empty and the element has no children. The
    // primitive longs are always written, as 0 when never set.
    @XmlAttribute(name = "Batchid")
    private long Batchid;
    @XmlAttribute(name = "Count")
    private long Count;
    @XmlAttribute(name = "StartAddress")
    private Address StartAddress;
    @XmlAttribute(name = "TargetAddress")
    private Address TargetAddress;
    @XmlAttribute(name = "StartTime")
    private long StartTime;
    @XmlAttribute(name = "TargetTime")
    private long TargetTime;
    @XmlAttribute(name = "ComodityName")
    private String ComodityName;
    @XmlAttribute(name = "Start")
    private String Start;
    @XmlAttribute(name = "Target")
    private String Target;

    /**
     * Gets the value of the Batchid property.
     * 
     */
    public long getBatchid() {
        return Batchid;
    }

    /**
     * Sets the value of the Batchid property.
     * 
     */
    public void setBatchid(long value) {
        // Stored as given. Nothing here keeps batch ids unique within a TransportCfp.
        this.Batchid = value;
    }

    /**
     * Gets the value of the ComodityName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComodityName() {
        return ComodityName;
    }

    /**
     * Sets the value of the ComodityName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComodityName(String value) {
        this.ComodityName = value;
    }

    /**
     * Gets the value of the Count property.
     * 
     */
    public long getCount() {
        return Count;
    }

    /**
     * Sets the value of the Count property.
     * 
     */
    public void setCount(long value) {
        // Stored unchecked, and zero and negative counts are kept as given.
        this.Count = value;
    }

    /**
     * Gets the value of the Start property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStart() {
        return Start;
    }

    /**
     * Sets the value of the Start property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStart(String value) {
        this.Start = value;
    }

    /**
     * Gets the value of the StartAddress property.
     * 
     * @return
     *     possible object is
     *     {@link Address }
     *     
     */
    public Address getStartAddress() {
        return StartAddress;
    }

    /**
     * Sets the value of the StartAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setStartAddress(Address value) {
        this.StartAddress = value;
    }

    /**
     * Gets the value of the StartTime property.
     * 
     */
    public long getStartTime() {
        return StartTime;
    }

    /**
     * Sets the value of the StartTime property.
     * 
     */
    public void setStartTime(long value) {
        // There is no check that StartTime precedes TargetTime. Both are stored as given.
        this.StartTime = value;
    }

    /**
     * Gets the value of the Target property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTarget() {
        return Target;
    }

    /**
     * Sets the value of the Target property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTarget(String value) {
        this.Target = value;
    }

    /**
     * Gets the value of the TargetAddress property.
     * 
     * @return
     *     possible object is
     *     {@link Address }
     *     
     */
    public Address getTargetAddress() {
        return TargetAddress;
    }

    /**
     * Sets the value of the TargetAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setTargetAddress(Address value) {
        this.TargetAddress = value;
    }

    /**
     * Gets the value of the TargetTime property.
     * 
     */
    public long getTargetTime() {
        return TargetTime;
    }

    /**
     * Sets the value of the TargetTime property.
     * 
     */
    public void setTargetTime(long value) {
        this.TargetTime = value;
    }

    // Builds a one-line summary. For example, Batchid 7 and Count 40 give "<<TransportBatch
    // batchid=7 count=40 startAddress=" and so on up to ">>". Every object field must be non-null
    // first, because each is dereferenced and a null throws NullPointerException.
    public String toString(){
        StringBuffer sb = new StringBuffer("<<TransportBatch");
        sb.append(" batchid=");sb.append(Long.toString(Batchid));
        sb.append(" count=");sb.append(Long.toString(Count));
        // StartAddress and TargetAddress are printed with Address.toString, so their form is
        // whatever that class produces.
        sb.append(" startAddress=");sb.append(StartAddress.toString());
        sb.append(" targetAddress=");sb.append(TargetAddress.toString());
        sb.append(" startTime=");sb.append(Long.toString(StartTime));
        sb.append(" targetTime=");sb.append(Long.toString(TargetTime));
        // Calling toString on a String returns the same text but still throws when the field is
        // null. The same holds for Start and Target below.
        sb.append(" comodityName=");sb.append(ComodityName.toString());
        sb.append(" start=");sb.append(Start.toString());
        sb.append(" target=");sb.append(Target.toString());
        sb.append(">>");
        return sb.toString();
    }
}
