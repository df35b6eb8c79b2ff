package cyvobex.simulation.ontology.flightplan;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * Plane of a turn: the world horizontal plane, the plane tilted with the heading, or the vertical
 * plane of the heading.
 */
@XmlType(name = "TurnType")
@XmlEnum
public enum TurnType {

    WORLDHORIZONTAL,
    HORIZONTAL,
    VERTICAL;

    public String value() {
        return name();
    }
}
