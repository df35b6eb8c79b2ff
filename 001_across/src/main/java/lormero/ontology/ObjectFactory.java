package lormero.ontology;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the lormero.ontology package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classses representing the binding of schema type definitions, element declarations and model
 * groups.  Factory methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: lormero.ontology
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Libraries }
     */
    public Libraries createLibraries() {
        // A JAXBContext built from the package name lormero.ontology finds this registry and binds
        // the classes its create methods return. Each method returns a fresh object with every
        // field null and no lists allocated, so the caller sets required values such as Name and
        // MainClass.
        return new Libraries();
    }

    /**
     * Create an instance of {@link Query.QueryResult }
     */
    public Query.QueryResult createQueryQueryResult() {
        return new Query.QueryResult();
    }

    /**
     * Create an instance of {@link LormeroParam }
     */
    public LormeroParam createLormeroParam() {
        return new LormeroParam();
    }

    /**
     * Create an instance of {@link AgentInfo }
     */
    public AgentInfo createAgentInfo() {
        return new AgentInfo();
    }

    /**
     * Create an instance of {@link LormeroParams }
     */
    public LormeroParams createLormeroParams() {
        return new LormeroParams();
    }

    /**
     * Create an instance of {@link LibInfo.LibUser }
     */
    public LibInfo.LibUser createLibInfoLibUser() {
        return new LibInfo.LibUser();
    }

    /**
     * Create an instance of {@link ServiceInfo }
     */
    public ServiceInfo createServiceInfo() {
        return new ServiceInfo();
    }

    /**
     * Create an instance of {@link Query }
     */
    public Query createQuery() {
        return new Query();
    }

    /**
     * Create an instance of {@link AgentInfo.TravelHistory }
     */
    public AgentInfo.TravelHistory createAgentInfoTravelHistory() {
        // Nested types are created on their own. A new TravelHistory belongs to no AgentInfo until
        // it is added to that object's getTravelHistory() list.
        return new AgentInfo.TravelHistory();
    }

    /**
     * Create an instance of {@link AgentList }
     */
    public AgentList createAgentList() {
        return new AgentList();
    }

    /**
     * Create an instance of {@link ServiceList }
     */
    public ServiceList createServiceList() {
        return new ServiceList();
    }

    /**
     * Create an instance of {@link LibInfo }
     */
    public LibInfo createLibInfo() {
        return new LibInfo();
    }

}
