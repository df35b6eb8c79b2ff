/*
 * JAXB-bound bean for one chart bar, written as the Label, Color and Size elements in that order,
 * with plain getters and setters over its fields.
 */
package lormero.visio3D.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One bar of a Chart: its label, its colour code and its size (-1 leaves the size to the Visio engine).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleBar", propOrder = {
        "label",
        "color",
        "size"
})
public class SimpleBar
        implements Serializable {

    // Only Label is marked required, so when a bar is unmarshalled without Color or Size, those
    // fields keep the byte default 0.
    @XmlElement(name = "Label", required = true)
    protected String label;
    @XmlElement(name = "Color")
    protected byte color;
    // Size is a byte, like color, so a value must lie between -128 and 127.
    @XmlElement(name = "Size")
    protected byte size;

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public byte getColor() {
        return color;
    }

    public void setColor(byte value) {
        this.color = value;
    }

    public byte getSize() {
        return size;
    }

    public void setSize(byte value) {
        this.size = value;
    }
}
