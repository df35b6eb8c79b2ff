package cyvobex.simulation.ontology.flightplan;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * <p/>
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the cyvobex.simulation.ontology.flightplan package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * <p/>
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB registry. The base element's constructor is protected and is reachable here because
     * this class is in the same package.
     */
    public FlightPlanElement createFlightPlanElement() {
        return new FlightPlanElement();
    }

    public TurnFlightPlanElement createTurnFlightPlanElement() {
        return new TurnFlightPlanElement();
    }

    public WarpFlightPlanElement createWarpFlightPlanElement() {
        return new WarpFlightPlanElement();
    }

    public QuickTurnFlightPlanElement createQuickTurnFlightPlanElement() {
        return new QuickTurnFlightPlanElement();
    }

    public StraightFlightPlanElement createStraightFlightPlanElement() {
        return new StraightFlightPlanElement();
    }

    /**
     * The plan returned has the defaults from its no-arg constructor: an empty list and version
     * and timestamp of -1.
     */
    public FlightPlan createFlightPlan() {
        return new FlightPlan();
    }

}
