/*
 * Holds the map's Node elements for XML binding, with field access so the annotations on the field
 * apply. There is no setter; callers fill or read the list returned by the getter.
 */
package across.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for AcrossMapNodes: the Node list of the map, loaded as a configuration object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AcrossMapNodes", propOrder = {
    "Node"
})
@XmlRootElement(name = "AcrossMapNodes")
public class AcrossMapNodes implements Serializable {

    @XmlElement(name = "Node")
    private List<Node> Node;

    // Creates an empty list on first use and returns that same live list, so items added to it are
    // kept.
    public List<Node> getNode() {
        if (Node == null) {
            Node = new ArrayList<Node>();
        }
        return this.Node;
    }
}
