/*
 * Wraps a VisAgent as a tree node: the label, child lookup, child count, leaf test and child index
 * are all forwarded to the wrapped agent, and only the node type differs, fixed to the
 * coalition-leader constant.
 */
package across.visio.visual;

public class VisCoalitionLeader implements TreeMember {
    VisAgent _self;

    public VisCoalitionLeader(VisAgent self) {
        _self = self;
    }

    public VisAgent getSelf() {
        return _self;
    }

    @Override
    public String toString() {
        return _self.toString();
    }

    @Override
    public Object getChild(int index) {
        return _self.getChild(index);
    }

    @Override
    public int getChildCount() {
        return _self.getChildCount();
    }

    @Override
    public boolean isLeaf() {
        return _self.isLeaf();
    }

    @Override
    public int getIndexOfChild(Object child) {
        return _self.getIndexOfChild(child);
    }

    @Override
    public int getNodeType() {
        return ntCOALITIONLEADER;
    }
}
