/*
 * Binds a map node to XML with its name and both coordinates as attributes of one element, read
 * straight into the fields. The propOrder is empty because the type has no child elements.
 */
package across.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Node complex type: a named map location with planar coordinates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Node", propOrder = {})
public class Node implements Serializable {

    @XmlAttribute(name = "Name")
    private String Name;
    // X and Y are primitives, so a node read without these attributes lies at 0.
    @XmlAttribute(name = "X")
    private double X;
    @XmlAttribute(name = "Y")
    private double Y;

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public double getX() {
        return X;
    }

    public void setX(double value) {
        this.X = value;
    }

    public double getY() {
        return Y;
    }

    public void setY(double value) {
        this.Y = value;
    }
}
