package cyvobex.simulation.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ConfObject complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="ConfObject">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="DefClass" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="FilePath" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConfObject")
public class ConfObject
        implements Serializable {

    /**
     * JAXB binding for a ConfObject element with three attributes and no child elements. All three
     * are marked required; that is enforced only when a schema validates the input, otherwise any
     * getter may return null.
     */
    @XmlAttribute(name = "DefClass", required = true)
    protected String defClass;
    @XmlAttribute(name = "FilePath", required = true)
    protected String filePath;
    @XmlAttribute(name = "Name", required = true)
    protected String name;

    /**
     * Gets the value of the defClass property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getDefClass() {
        return defClass;
    }

    /**
     * Sets the value of the defClass property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDefClass(String value) {
        this.defClass = value;
    }

    /**
     * Gets the value of the filePath property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Sets the value of the filePath property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFilePath(String value) {
        this.filePath = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link String }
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
}
