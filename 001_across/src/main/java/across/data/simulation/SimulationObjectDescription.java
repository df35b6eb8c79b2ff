/*
 * Binds an accident object's state to XML. The name, construction damage, fire extent, insurgency
 * level and wounded count are attributes, and a nested Location element names the road by its
 * start and end nodes. SimulationObjectBehaviour reads Location to place the object, sends the
 * whole description to containers that ask, and rewrites the four numeric values through the
 * setters as effects arrive.
 */
package across.data.simulation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An accident object on the road between two map nodes, with its damage, fire, insurgency and
 * wounded.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimulationObjectDescription", propOrder = {"Location"})
public class SimulationObjectDescription implements Serializable {

    /** The road the object lies on, given by its two end nodes. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "Location")
    public static class Location implements Serializable {
        /**
         * Node names, not coordinates: the behaviour looks them up among the map nodes that road
         * vehicles have loaded, and an unknown name keeps the object from being placed.
         */
        @XmlAttribute(name = "StartLocation")
        public String startLocation;
        @XmlAttribute(name = "EndLocation")
        public String endLocation;
    }

    @XmlAttribute(name = "Name")
    private String Name;
    @XmlAttribute(name = "ConstructionDamage")
    private double ConstructionDamage;
    @XmlAttribute(name = "ExtentOfFire")
    private double ExtentOfFire;
    @XmlAttribute(name = "InsurgencyLevel")
    private double InsurgencyLevel;
    // An int, unlike the three double values, so SimulationObjectBehaviour floors fractional
    // changes before it stores them here.
    @XmlAttribute(name = "NumberOfWounded")
    private int NumberOfWounded;
    // The only child element and the only entry in propOrder; every other field is an XML
    // attribute.
    @XmlElement(name = "Location")
    private Location Location;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public double getConstructionDamage() {
        return ConstructionDamage;
    }

    public void setConstructionDamage(double constructionDamage) {
        ConstructionDamage = constructionDamage;
    }

    public double getExtentOfFire() {
        return ExtentOfFire;
    }

    public void setExtentOfFire(double extentOfFire) {
        ExtentOfFire = extentOfFire;
    }

    public double getInsurgencyLevel() {
        return InsurgencyLevel;
    }

    public void setInsurgencyLevel(double insurgencyLevel) {
        InsurgencyLevel = insurgencyLevel;
    }

    public int getNumberOfWounded() {
        return NumberOfWounded;
    }

    public void setNumberOfWounded(int numberOfWounded) {
        NumberOfWounded = numberOfWounded;
    }

    public Location getLocation() {
        return Location;
    }

    public void setLocation(Location location) {
        Location = location;
    }
}
