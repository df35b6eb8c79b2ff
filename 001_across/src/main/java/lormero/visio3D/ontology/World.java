package lormero.visio3D.ontology;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the Visio configuration file read by lormero.visio3D.Configuration. No setting of it is
 * read yet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "World")
@XmlRootElement(name = "World")
public class World
        implements Serializable {
}
