package across.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for AcrossMapDistances: straight-line distances between map nodes, indexed in the
 * order of the node list; one Distance element (of items) per row.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AcrossMapDistances", propOrder = {
    "Distance"
})
@XmlRootElement(name = "AcrossMapDistances")
public class AcrossMapDistances implements Serializable {

    @XmlElement(name = "Distance")
    private double[][] Distance;

    public double[][] getDistance() {
        return Distance;
    }

    public void setDistance(double[][] value) {
        this.Distance = value;
    }
}
