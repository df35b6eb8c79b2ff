/*
 * Acts as the JAXB object registry for this package, with one no-argument factory method for each
 * bound type, so a JAXBContext built on the package can create instances while unmarshalling. Each
 * method returns a new, empty object: scalar fields hold their defaults, and list fields stay null
 * until their getters run.
 */
package cyvobex.simulation.ontology;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{

    /**
     * Public and without arguments because JAXB creates the registry by reflection.
     */
    public ObjectFactory()
    {
    }

    public UserScenario createUserScenario()
    {
        return new UserScenario();
    }

    public ConfFile createConfFile()
    {
        return new ConfFile();
    }

    public Library createLibrary()
    {
        return new Library();
    }

    public Service createService()
    {
        return new Service();
    }

    public ConfObject createConfObject()
    {
        return new ConfObject();
    }

    public Agent createAgent()
    {
        return new Agent();
    }

    public Param createParam()
    {
        return new Param();
    }

    public Scenario createScenario()
    {
        return new Scenario();
    }

    public Configuration createConfiguration()
    {
        return new Configuration();
    }

    public Variable createVariable()
    {
        return new Variable();
    }

    public VisibilityCategory createVisibilityCategory()
    {
        return new VisibilityCategory();
    }

    public EntityType createEntityType()
    {
        return new EntityType();
    }

    public Entity createEntity()
    {
        return new Entity();
    }

    public EntityStartupTemplate createEntityStartupTemplate()
    {
        return new EntityStartupTemplate();
    }

    public SimulationScenario createSimulationScenario()
    {
        return new SimulationScenario();
    }

    public EntityParamsTemplate createEntityParamsTemplate()
    {
        return new EntityParamsTemplate();
    }

    public WorldDimension createWorldDimension()
    {
        return new WorldDimension();
    }

}
