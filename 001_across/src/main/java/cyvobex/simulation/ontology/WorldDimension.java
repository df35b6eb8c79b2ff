/*
 * Describes the simulated world's bounding box as a root WorldDimension XML element, whose
 * attributes give the maximum and an optional minimum on each of x, y and z. The maxima are
 * required and stored as primitive doubles. The minima are nullable, and their getters turn a
 * missing value into 0.0, so callers always get a number. For example, an element with only
 * WorldMaxX=100, WorldMaxY=50 and WorldMaxZ=10 gives the box from 0,0,0 to 100,50,10.
 */
package cyvobex.simulation.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "WorldDimension")
public class WorldDimension implements Serializable
{

    /**
     * Primitive, so an instance built in code without calling setWorldMaxX reads 0.0.
     */
    @XmlAttribute(name = "WorldMaxX", required = true)
    protected double worldMaxX;
    @XmlAttribute(name = "WorldMaxY", required = true)
    protected double worldMaxY;
    @XmlAttribute(name = "WorldMaxZ", required = true)
    protected double worldMaxZ;
    @XmlAttribute(name = "WorldMinX")
    protected Double worldMinX;
    @XmlAttribute(name = "WorldMinY")
    protected Double worldMinY;
    @XmlAttribute(name = "WorldMinZ")
    protected Double worldMinZ;

    public double getWorldMaxX()
    {
        return worldMaxX;
    }

    public void setWorldMaxX(double value)
    {
        this.worldMaxX = value;
    }

    public double getWorldMaxY()
    {
        return worldMaxY;
    }

    public void setWorldMaxY(double value)
    {
        this.worldMaxY = value;
    }

    public double getWorldMaxZ()
    {
        return worldMaxZ;
    }

    public void setWorldMaxZ(double value)
    {
        this.worldMaxZ = value;
    }

    public double getWorldMinX()
    {
        if (worldMinX == null) {
            return 0.0d;
        } else {
            return worldMinX;
        }
    }

    /**
     * Passing null clears the minimum, after which getWorldMinX reports 0.0 again.
     */
    public void setWorldMinX(Double value)
    {
        this.worldMinX = value;
    }

    public double getWorldMinY()
    {
        if (worldMinY == null) {
            return 0.0d;
        } else {
            return worldMinY;
        }
    }

    public void setWorldMinY(Double value)
    {
        this.worldMinY = value;
    }

    public double getWorldMinZ()
    {
        if (worldMinZ == null) {
            return 0.0d;
        } else {
            return worldMinZ;
        }
    }

    public void setWorldMinZ(Double value)
    {
        this.worldMinZ = value;
    }

}
