/*
 * Binds an arc's four properties as XML attributes through field access, with plain getters and
 * setters.
 */
package across.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Arc complex type: a road between two named nodes, with its length and quality.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Arc", propOrder = {})
public class Arc implements Serializable {

    // From and To hold node names as text, not references to Node objects.
    @XmlAttribute(name = "From")
    private String From;
    @XmlAttribute(name = "To")
    private String To;
    // Length and Quality stay 0.0 when their attributes are absent from the XML.
    @XmlAttribute(name = "Length")
    private double Length;
    @XmlAttribute(name = "Quality")
    private double Quality;

    public String getFrom() {
        return From;
    }

    public void setFrom(String value) {
        this.From = value;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String value) {
        this.To = value;
    }

    public double getLength() {
        return Length;
    }

    public void setLength(double value) {
        this.Length = value;
    }

    public double getQuality() {
        return Quality;
    }

    public void setQuality(double value) {
        this.Quality = value;
    }
}
