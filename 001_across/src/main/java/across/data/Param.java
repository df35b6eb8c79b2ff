/*
 * Binds one name and value pair to XML as two attributes of a single element. Both are kept as
 * strings, so a caller that needs a number or flag parses Value itself.
 */
package across.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Param complex type: a name and value pair.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Param", propOrder = {})
public class Param implements Serializable {

    @XmlAttribute(name = "Name")
    private String Name;
    // Null when the attribute is absent from the XML.
    @XmlAttribute(name = "Value")
    private String Value;

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }
}
