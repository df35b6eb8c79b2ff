package cyvobex.simulation.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Param" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}WorldDimension"/>
 *         &lt;element ref="{}EntityType" maxOccurs="unbounded"/>
 *         &lt;element ref="{}VisibilityCategory" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}SimulationScenario"/>
 *       &lt;/sequence>
 *       &lt;attribute name="AdditionalContainerStartupAttributes" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="AllowFastSimulation" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="AllowReplay" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="AppletVisio" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="MaxEntities" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="NumOfUserStateValues" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="SimulationCyclePeriod" type="{http://www.w3.org/2001/XMLSchema}long" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "param",
        "worldDimension",
        "entityType",
        "visibilityCategory",
        "simulationScenario"
})
@XmlRootElement(name = "Configuration")
public class Configuration
        implements Serializable {

    // JAXB root element Configuration. propOrder fixes the child order as Param, WorldDimension,
    // EntityType, VisibilityCategory, SimulationScenario. With field access, JAXB bypasses the
    // getters, so the defaults they supply are never written back to XML.
    @XmlElement(name = "Param")
    protected List<Param> param;
    @XmlElement(name = "WorldDimension", required = true)
    protected WorldDimension worldDimension;
    // Marked required and, in the schema, occurs at least once. The getter still returns an empty
    // list when the element was absent and nothing validated the input.
    @XmlElement(name = "EntityType", required = true)
    protected List<EntityType> entityType;
    // Optional and possibly empty; the getter returns an empty list when none was given.
    @XmlElement(name = "VisibilityCategory")
    protected List<VisibilityCategory> visibilityCategory;
    @XmlElement(name = "SimulationScenario", required = true)
    protected SimulationScenario simulationScenario;
    @XmlAttribute(name = "AdditionalContainerStartupAttributes")
    protected String additionalContainerStartupAttributes;
    // Optional attributes are stored as wrapper types so that "not given" stays null. The getters
    // below map null to a fixed default, and the field itself remains null.
    @XmlAttribute(name = "AllowFastSimulation")
    protected Boolean allowFastSimulation;
    @XmlAttribute(name = "AllowReplay")
    protected Boolean allowReplay;
    @XmlAttribute(name = "AppletVisio")
    protected String appletVisio;
    @XmlAttribute(name = "MaxEntities")
    protected Integer maxEntities;
    @XmlAttribute(name = "NumOfUserStateValues")
    protected Integer numOfUserStateValues;
    @XmlAttribute(name = "SimulationCyclePeriod")
    protected Long simulationCyclePeriod;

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
        // Lazily creates the live list; the returned list is never null.
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    /**
     * Gets the value of the worldDimension property.
     *
     * @return possible object is
     *         {@link WorldDimension }
     */
    public WorldDimension getWorldDimension() {
        return worldDimension;
    }

    /**
     * Sets the value of the worldDimension property.
     *
     * @param value allowed object is
     *              {@link WorldDimension }
     */
    public void setWorldDimension(WorldDimension value) {
        this.worldDimension = value;
    }

    /**
     * Gets the value of the entityType property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the entityType property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEntityType().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link EntityType }
     */
    public List<EntityType> getEntityType() {
        if (entityType == null) {
            entityType = new ArrayList<EntityType>();
        }
        return this.entityType;
    }

    /**
     * Gets the value of the visibilityCategory property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the visibilityCategory property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVisibilityCategory().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link VisibilityCategory }
     */
    public List<VisibilityCategory> getVisibilityCategory() {
        if (visibilityCategory == null) {
            visibilityCategory = new ArrayList<VisibilityCategory>();
        }
        return this.visibilityCategory;
    }

    /**
     * Gets the value of the simulationScenario property.
     *
     * @return possible object is
     *         {@link SimulationScenario }
     */
    public SimulationScenario getSimulationScenario() {
        return simulationScenario;
    }

    /**
     * Sets the value of the simulationScenario property.
     *
     * @param value allowed object is
     *              {@link SimulationScenario }
     */
    public void setSimulationScenario(SimulationScenario value) {
        this.simulationScenario = value;
    }

    /**
     * Gets the value of the additionalContainerStartupAttributes property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getAdditionalContainerStartupAttributes() {
        return additionalContainerStartupAttributes;
    }

    /**
     * Sets the value of the additionalContainerStartupAttributes property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAdditionalContainerStartupAttributes(String value) {
        this.additionalContainerStartupAttributes = value;
    }

    /**
     * Gets the value of the allowFastSimulation property.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public boolean isAllowFastSimulation() {
        // A missing attribute means false. Passing null to the setter restores this default.
        if (allowFastSimulation == null) {
            return false;
        } else {
            return allowFastSimulation;
        }
    }

    /**
     * Sets the value of the allowFastSimulation property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setAllowFastSimulation(Boolean value) {
        this.allowFastSimulation = value;
    }

    /**
     * Gets the value of the allowReplay property.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public boolean isAllowReplay() {
        // A missing attribute means false, just like allowFastSimulation.
        if (allowReplay == null) {
            return false;
        } else {
            return allowReplay;
        }
    }

    /**
     * Sets the value of the allowReplay property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setAllowReplay(Boolean value) {
        this.allowReplay = value;
    }

    /**
     * Gets the value of the appletVisio property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getAppletVisio() {
        return appletVisio;
    }

    /**
     * Sets the value of the appletVisio property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAppletVisio(String value) {
        this.appletVisio = value;
    }

    /**
     * Gets the value of the maxEntities property.
     *
     * @return possible object is
     *         {@link Integer }
     */
    public int getMaxEntities() {
        // Defaults to 150 when the attribute is absent. Passing null to setMaxEntities brings the
        // default back, and marshalling then omits the attribute.
        if (maxEntities == null) {
            return 150;
        } else {
            return maxEntities;
        }
    }

    /**
     * Sets the value of the maxEntities property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setMaxEntities(Integer value) {
        this.maxEntities = value;
    }

    /**
     * Gets the value of the numOfUserStateValues property.
     *
     * @return possible object is
     *         {@link Integer }
     */
    public int getNumOfUserStateValues() {
        // Defaults to 0 when absent.
        if (numOfUserStateValues == null) {
            return 0;
        } else {
            return numOfUserStateValues;
        }
    }

    /**
     * Sets the value of the numOfUserStateValues property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setNumOfUserStateValues(Integer value) {
        this.numOfUserStateValues = value;
    }

    /**
     * Gets the value of the simulationCyclePeriod property.
     *
     * @return possible object is
     *         {@link Long }
     */
    public long getSimulationCyclePeriod() {
        if (simulationCyclePeriod == null) {
            // Defaults to 100 when the attribute is absent. The unit is whatever the consumers of
            // this value assume.
            return 100L;
        } else {
            return simulationCyclePeriod;
        }
    }

    /**
     * Sets the value of the simulationCyclePeriod property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setSimulationCyclePeriod(Long value) {
        this.simulationCyclePeriod = value;
    }
}
