package cyvobex.simulation.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EntityParamsTemplate complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="EntityParamsTemplate">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Param" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ConfFile" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ConfObject" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntityParamsTemplate", propOrder = {
        "param",
        "confFile",
        "confObject"
})
public class EntityParamsTemplate
        implements Serializable {

    // JAXB binding for a named parameter template. Param, ConfFile and ConfObject children are
    // marshalled in that order; every list is optional and may be absent. Only the Name attribute
    // is required, and that is checked only under schema validation.
    @XmlElement(name = "Param")
    protected List<Param> param;
    @XmlElement(name = "ConfFile")
    protected List<ConfFile> confFile;
    @XmlElement(name = "ConfObject")
    protected List<ConfObject> confObject;
    @XmlAttribute(name = "Name", required = true)
    protected String name;

    /**
     * Gets the value of the param property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the param property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParam().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Param }
     */
    public List<Param> getParam() {
        // The getter never returns null; it creates and keeps an empty list when the element had
        // no Param children.
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    /**
     * Gets the value of the confFile property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the confFile property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConfFile().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ConfFile }
     */
    public List<ConfFile> getConfFile() {
        // Same lazy creation; items added to the returned list become part of this template.
        if (confFile == null) {
            confFile = new ArrayList<ConfFile>();
        }
        return this.confFile;
    }

    /**
     * Gets the value of the confObject property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the confObject property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConfObject().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ConfObject }
     */
    public List<ConfObject> getConfObject() {
        // Same lazy creation; the returned list is live, not a snapshot.
        if (confObject == null) {
            confObject = new ArrayList<ConfObject>();
        }
        return this.confObject;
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
