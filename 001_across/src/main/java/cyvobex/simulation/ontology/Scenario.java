/*
 * Represents the root Scenario XML element, whose EntityStartupTemplate, EntityParamsTemplate and
 * Entity children JAXB writes in exactly that order. Because of the root-element annotation, a
 * document whose top element is Scenario can be unmarshalled straight into this class. Each getter
 * creates its list lazily and returns it live, so anything callers add is included in what is
 * marshalled.
 */
package cyvobex.simulation.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "entityStartupTemplate",
    "entityParamsTemplate",
    "entity"
})
@XmlRootElement(name = "Scenario")
public class Scenario implements Serializable
{

    @XmlElement(name = "EntityStartupTemplate", required = true)
    protected List<EntityStartupTemplate> entityStartupTemplate;
    @XmlElement(name = "EntityParamsTemplate")
    protected List<EntityParamsTemplate> entityParamsTemplate;
    @XmlElement(name = "Entity", required = true)
    protected List<Entity> entity;

    // An empty result means no EntityStartupTemplate element was bound, even though the mapping
    // marks it required, because the getter never reports absence.
    public List<EntityStartupTemplate> getEntityStartupTemplate()
    {
        if (entityStartupTemplate == null) {
            entityStartupTemplate = new ArrayList<EntityStartupTemplate>();
        }
        return this.entityStartupTemplate;
    }

    public List<EntityParamsTemplate> getEntityParamsTemplate()
    {
        if (entityParamsTemplate == null) {
            entityParamsTemplate = new ArrayList<EntityParamsTemplate>();
        }
        return this.entityParamsTemplate;
    }

    public List<Entity> getEntity()
    {
        if (entity == null) {
            entity = new ArrayList<Entity>();
        }
        return this.entity;
    }

}
