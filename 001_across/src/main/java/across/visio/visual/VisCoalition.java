/*
 * Builds, once in its constructor, the children of a coalition node labelled with the task name:
 * first the leader, then each other member in the description's order. Names found in the agent
 * list become the same VisAgent nodes that the alliance tree shows, and others become text leaves.
 */
package across.visio.visual;

import across.data.CoalitionDescription;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A coalition formed for a task: its leader, then its other members. Agents known to the
 * visualiser are shown as their VisAgent, others by name.
 */
public class VisCoalition implements TreeMember {

    private String _name;
    private List _children = new LinkedList();

    public VisCoalition(VisTask task, CoalitionDescription cd, List agentbase) {
        _name = cd.getTaskName();
        VisAgent leader = Visualizer.findAgent(agentbase, cd.getCoalitionLeader());
        // Index 0 is always the leader: a coalition-leader node when the agent is known, otherwise
        // a text leaf of the leader type.
        _children.add(leader != null ? new VisCoalitionLeader(leader)
                : new VisString(cd.getCoalitionLeader(), ntCOALITIONLEADER));
        for (Iterator i = cd.getCoalitionMember().iterator(); i.hasNext();) {
            String name = (String) i.next();
            // Skips the leader's own entry so it is not listed twice. Example: leader A, members
            // [A, B, C] and only B registered gives [leader A, agent B, text C].
            if (!name.equals(cd.getCoalitionLeader())) {
                VisAgent member = Visualizer.findAgent(agentbase, name);
                _children.add(member != null ? member : new VisString(name, ntAGENT));
            }
        }
    }

    public Object getChild(int index) {
        return _children.get(index);
    }

    public int getChildCount() {
        return _children.size();
    }

    public boolean isLeaf() {
        return false;
    }

    public int getIndexOfChild(Object child) {
        return _children.indexOf(child);
    }

    public int getNodeType() {
        return ntCOALITION;
    }

    public String toString() {
        return _name;
    }
}
