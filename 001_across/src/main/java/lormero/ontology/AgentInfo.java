package lormero.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access: JAXB reads and writes these fields directly and bypasses the accessors, so getter
 * defaults such as the 0 in TravelHistory never reach the XML. Every mapped field must be listed
 * in propOrder, which also fixes the element order on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgentInfo", propOrder = {
        "name",
        "readableName",
        "type",
        "mainClass",
        "travelHistory",
        "lormeroParam",
        "libraries",
        "data",
        "serialized"
})
public class AgentInfo
        implements Serializable {

    // The setters below accept null, and nothing in this class checks the required fields before
    // marshalling.
    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "ReadableName")
    protected String readableName;
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "MainClass", required = true)
    protected String mainClass;
    // Each list entry becomes one TravelHistory element, in list order. The same applies to
    // LormeroParam below.
    @XmlElement(name = "TravelHistory")
    protected List<TravelHistory> travelHistory;
    @XmlElement(name = "LormeroParam")
    protected List<LormeroParam> lormeroParam;
    @XmlElement(name = "Libraries", required = true)
    protected Libraries libraries;
    // Data is written as hex text with two characters per byte, so bytes {0x0A, 0xFF} become
    // "0AFF" and the XML is twice the byte length. A null array omits the element. Serialized uses
    // the same encoding.
    @XmlElement(name = "Data", type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    protected byte[] data;
    @XmlElement(name = "Serialized", type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    protected byte[] serialized;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the readableName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getReadableName() {
        return readableName;
    }

    /**
     * Sets the value of the readableName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setReadableName(String value) {
        this.readableName = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the mainClass property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMainClass() {
        return mainClass;
    }

    /**
     * Sets the value of the mainClass property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMainClass(String value) {
        this.mainClass = value;
    }

    /**
     * Gets the value of the travelHistory property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the travelHistory property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTravelHistory().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AgentInfo.TravelHistory }
     *
     * @return the live list, created empty if not yet set
     */
    public List<TravelHistory> getTravelHistory() {
        // Creating the list on first access means this getter never returns null, and later calls
        // return the same list.
        if (travelHistory == null) {
            travelHistory = new ArrayList<>();
        }
        return this.travelHistory;
    }

    // Returns the live LormeroParam list, created empty on first call. There is no setter, so
    // callers add entries to this list directly.
    public List<LormeroParam> getLormeroParam() {
        if (lormeroParam == null) {
            lormeroParam = new ArrayList<>();
        }
        return this.lormeroParam;
    }

    /**
     * Gets the value of the libraries property.
     *
     * @return possible object is
     * {@link Libraries }
     */
    public Libraries getLibraries() {
        return libraries;
    }

    /**
     * Sets the value of the libraries property.
     *
     * @param value allowed object is
     *              {@link Libraries }
     */
    public void setLibraries(Libraries value) {
        this.libraries = value;
    }

    /**
     * Gets the value of the data property.
     *
     * @return possible object is
     * byte[]
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     *
     * @param value allowed object is
     *              byte[]
     */
    public void setData(byte[] value) {
        this.data = value;
    }

    /**
     * Gets the value of the serialized property.
     *
     * @return possible object is
     * byte[]
     */
    public byte[] getSerialized() {
        return serialized;
    }

    /**
     * Sets the value of the serialized property.
     *
     * @param value allowed object is
     *              byte[]
     */
    public void setSerialized(byte[] value) {
        this.serialized = value;
    }


    /**
     * One entry of the agent's travel history: the container and
     * optional start and stop times.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TravelHistory
            implements Serializable {

        /**
         * These are attributes, not child elements. Start and Stop are left out of the XML when
         * null.
         */
        @XmlAttribute(name = "Container", required = true)
        protected String container;
        @XmlAttribute(name = "Start")
        protected Long start;
        @XmlAttribute(name = "Stop")
        protected Long stop;

        /**
         * Gets the value of the container property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getContainer() {
            return container;
        }

        /**
         * Sets the value of the container property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setContainer(String value) {
            this.container = value;
        }

        /**
         * Gets the value of the start property.
         *
         * @return 0 if not set
         */
        public long getStart() {
            // The null check stops unboxing from throwing. An unset start and an explicit 0 read
            // back the same.
            if (this.start == null)
                return 0;

            return start;
        }

        /**
         * Sets the value of the start property.
         *
         * @param value null reads back as 0
         */
        public void setStart(Long value) {
            this.start = value;
        }

        /**
         * Gets the value of the stop property.
         *
         * @return 0 if not set
         */
        public long getStop() {
            // Same rule as getStart: null and 0 cannot be told apart here.
            if (this.stop == null)
                return 0;

            return stop;
        }

        /**
         * Sets the value of the stop property.
         *
         * @param value null is the same as 0
         */
        public void setStop(Long value) {
            this.stop = value;
        }
    }

}
