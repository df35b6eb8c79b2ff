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
 * Java class for AcrossMapArcs: the Arc list of the map, loaded as a configuration object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AcrossMapArcs", propOrder = {
    "Arc"
})
@XmlRootElement(name = "AcrossMapArcs")
public class AcrossMapArcs implements Serializable {

    @XmlElement(name = "Arc")
    private List<Arc> Arc;

    public List<Arc> getArc() {
        if (Arc == null) {
            Arc = new ArrayList<Arc>();
        }
        return this.Arc;
    }
}
