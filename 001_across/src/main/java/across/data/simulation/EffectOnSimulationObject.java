package across.data.simulation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The change a vehicle makes to a simulation object per step; a negative difference reduces that
 * property. Loaded as the vehicle's configuration object and sent to the server for one object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EffectOnSimulationObject", propOrder = {})
@XmlRootElement(name = "EffectOnSimulationObject")
public class EffectOnSimulationObject implements Serializable {

    @XmlAttribute(name = "ObjectName")
    public String objectName;
    @XmlAttribute(name = "ConstructionDamageDiff")
    public double constructionDamageDiff;
    @XmlAttribute(name = "FireDiff")
    public double fireDiff;
    @XmlAttribute(name = "InsurgencyDiff")
    public double insurgencyDiff;
    @XmlAttribute(name = "WoundedDiff")
    public double woundedDiff;

    /**
     * A copy of the default effect aimed at the named object.
     */
    public static EffectOnSimulationObject getEffectForObjectAndDefaultEffect(String objectName,
            EffectOnSimulationObject defaultEffect) {
        EffectOnSimulationObject effect = new EffectOnSimulationObject();
        effect.objectName = objectName;
        effect.constructionDamageDiff = defaultEffect.constructionDamageDiff;
        effect.fireDiff = defaultEffect.fireDiff;
        effect.insurgencyDiff = defaultEffect.insurgencyDiff;
        effect.woundedDiff = defaultEffect.woundedDiff;
        return effect;
    }
}
