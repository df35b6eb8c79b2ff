package across.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for CoalitionGoalRestrictions complex type (no content is read by the agents).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CoalitionGoalRestrictions")
public class CoalitionGoalRestrictions implements Serializable {
}
