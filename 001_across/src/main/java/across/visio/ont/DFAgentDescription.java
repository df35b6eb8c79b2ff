package across.visio.ont;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Directory description of an agent as the visualiser sees it: name, type, owner and the names of
 * the services it offers (none are announced yet, so the list starts empty).
 */
public class DFAgentDescription {

    private String _name = null;
    private String _type = null;
    private String _owner = null;
    private Collection<String> _services = new LinkedList<String>();

    public DFAgentDescription(String name, String type, String owner) {
        _name = name;
        _type = type;
        _owner = owner;
    }

    public String getName()
    {
        return this._name;
    }

    public String getType()
    {
        return this._type;
    }

    public Collection<String> getServices()
    {
        return this._services;
    }
}
