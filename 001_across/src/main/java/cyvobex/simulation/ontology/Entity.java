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
 * <p>Java class for Entity complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="Entity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Variable" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}Param" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ConfFile" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}ConfObject" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ContainerName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="EntityTypeName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="LinkedToEntity" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="StartTimeDiff" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="UseEntityParamsTemplateName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="UseEntityStartupTemplateName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="VisibilityCategoryName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Entity", propOrder = {
        "variable",
        "param",
        "confFile",
        "confObject"
})
public class Entity
        implements Serializable {

    // JAXB binding for an Entity element. Children are marshalled in the order Variable, Param,
    // ConfFile, ConfObject. The three attributes marked required are enforced only by schema
    // validation. The optional ones stay null in the fields, and some getters turn that null into
    // a default.
    @XmlElement(name = "Variable")
    protected List<Variable> variable;
    @XmlElement(name = "Param")
    protected List<Param> param;
    @XmlElement(name = "ConfFile")
    protected List<ConfFile> confFile;
    @XmlElement(name = "ConfObject")
    protected List<ConfObject> confObject;
    @XmlAttribute(name = "ContainerName", required = true)
    protected String containerName;
    @XmlAttribute(name = "EntityTypeName", required = true)
    protected String entityTypeName;
    @XmlAttribute(name = "LinkedToEntity")
    protected String linkedToEntity;
    // Stored as Long so that an absent attribute is distinguishable in the field; getStartTimeDiff
    // reports it as 0.
    @XmlAttribute(name = "StartTimeDiff")
    protected Long startTimeDiff;
    @XmlAttribute(name = "UseEntityParamsTemplateName")
    protected String useEntityParamsTemplateName;
    @XmlAttribute(name = "UseEntityStartupTemplateName", required = true)
    protected String useEntityStartupTemplateName;
    // When absent this stays null, and getVisibilityCategoryName returns "ALWAYS_VISIBLE" instead.
    // Marshalling still omits the attribute.
    @XmlAttribute(name = "VisibilityCategoryName")
    protected String visibilityCategoryName;

    /**
     * Gets the value of the variable property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variable property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVariable().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Variable }
     */
    public List<Variable> getVariable() {
        // Each list getter creates an empty list on first use and returns the live list, so
        // callers add items through it.
        if (variable == null) {
            variable = new ArrayList<Variable>();
        }
        return this.variable;
    }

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
        if (confObject == null) {
            confObject = new ArrayList<ConfObject>();
        }
        return this.confObject;
    }

    /**
     * Gets the value of the containerName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getContainerName() {
        return containerName;
    }

    /**
     * Sets the value of the containerName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setContainerName(String value) {
        this.containerName = value;
    }

    /**
     * Gets the value of the entityTypeName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getEntityTypeName() {
        return entityTypeName;
    }

    /**
     * Sets the value of the entityTypeName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEntityTypeName(String value) {
        this.entityTypeName = value;
    }

    /**
     * Gets the value of the linkedToEntity property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getLinkedToEntity() {
        return linkedToEntity;
    }

    /**
     * Sets the value of the linkedToEntity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLinkedToEntity(String value) {
        this.linkedToEntity = value;
    }

    /**
     * Gets the value of the startTimeDiff property.
     *
     * @return possible object is
     *         {@link Long }
     */
    public long getStartTimeDiff() {
        // A missing start offset is treated as 0. Setting null restores that default.
        if (startTimeDiff == null) {
            return 0L;
        } else {
            return startTimeDiff;
        }
    }

    /**
     * Sets the value of the startTimeDiff property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setStartTimeDiff(Long value) {
        this.startTimeDiff = value;
    }

    /**
     * Gets the value of the useEntityParamsTemplateName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getUseEntityParamsTemplateName() {
        return useEntityParamsTemplateName;
    }

    /**
     * Sets the value of the useEntityParamsTemplateName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUseEntityParamsTemplateName(String value) {
        this.useEntityParamsTemplateName = value;
    }

    /**
     * Gets the value of the useEntityStartupTemplateName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getUseEntityStartupTemplateName() {
        return useEntityStartupTemplateName;
    }

    /**
     * Sets the value of the useEntityStartupTemplateName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUseEntityStartupTemplateName(String value) {
        this.useEntityStartupTemplateName = value;
    }

    /**
     * Gets the value of the visibilityCategoryName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getVisibilityCategoryName() {
        if (visibilityCategoryName == null) {
            // A fixed string stands in for an absent attribute. Code comparing against a category
            // name sees "ALWAYS_VISIBLE", never null.
            return "ALWAYS_VISIBLE";
        } else {
            return visibilityCategoryName;
        }
    }

    /**
     * Sets the value of the visibilityCategoryName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVisibilityCategoryName(String value) {
        this.visibilityCategoryName = value;
    }
}
