package lormero.visio3D.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Chart shown beside an object by the Visio engine: its bars in display order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Chart", propOrder = {
        "content"
})
public class Chart
        implements Serializable {

    @XmlElement(name = "SimpleBar")
    protected List<SimpleBar> content;

    /**
     * @return the live list, created empty if not yet set
     */
    public List<SimpleBar> getContent() {
        if (content == null) {
            content = new ArrayList<>();
        }
        return this.content;
    }
}
