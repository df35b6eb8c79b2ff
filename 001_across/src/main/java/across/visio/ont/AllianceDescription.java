package across.visio.ont;

import java.util.LinkedList;
import java.util.List;

/**
 * Description of an alliance: its name and the names of its members.
 */
public class AllianceDescription {

    private String _name = null;
    private List _members = new LinkedList();

    public String getName()
    {
        return this._name;
    }

    public void setName(String Name)
    {
        this._name = Name;
    }

    /**
     * The live list: changes made through it change the alliance.
     */
    public List getMembers()
    {
        return this._members;
    }

    public void setMembers(List Members)
    {
        this._members = Members;
    }
}
