/*
 * Wraps an agent's directory description as a tree node. Its three children are text leaves for
 * type, country and city, and they are rebuilt each time setDescription is called. Its name and
 * label come from the directory description.
 */
package across.visio.visual;

import across.visio.ont.CPlantAgentDescription;
import across.visio.ont.DFAgentDescription;

import java.util.LinkedList;
import java.util.List;

/**
 * An agent in the alliance tree; its children show its type, country and city.
 */
public class VisAgent implements TreeMember {

    Visualizer owner;
    DFAgentDescription dfAD;
    /** Set by Visualizer.setVisibility. */
    boolean visible = false;
    private List _children = new LinkedList();

    public VisAgent(Visualizer owner, DFAgentDescription dfad, CPlantAgentDescription cpad) {
        this.owner = owner;
        setDescription(dfad, cpad);
    }

    /**
     * Replaces the descriptions and rebuilds the child nodes from them.
     */
    void setDescription(DFAgentDescription dfad, CPlantAgentDescription cpad) {
        dfAD = dfad;
        // Clearing first keeps exactly three children after a re-registration: index 0 is the
        // type, 1 the country and 2 the city.
        _children.clear();
        _children.add(new VisString(dfad.getType(), ntAGENTTYPE));
        _children.add(new VisString(cpad.getCountry(), ntAGENTCOUNTRY));
        _children.add(new VisString(cpad.getCity(), ntAGENTCITY));
    }

    public String getName() {
        return dfAD.getName();
    }

    public String getType() {
        return dfAD.getType();
    }

    public Object getChild(int index) {
        return _children.get(index);
    }

    public int getChildCount() {
        return _children.size();
    }

    /**
     * An agent node always has its three children, so it is never a leaf.
     */
    public boolean isLeaf() {
        return false;
    }

    public int getIndexOfChild(Object child) {
        return _children.indexOf(child);
    }

    public int getNodeType() {
        return ntAGENT;
    }

    public String toString() {
        return getName();
    }
}
