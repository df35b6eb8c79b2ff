/*
 * A childless tree node holding a text and a node type. The text is its label, and the child
 * queries answer as they would for an empty node.
 */
package across.visio.visual;

/**
 * A leaf of the visualiser trees: a text with a node type.
 */
public class VisString implements TreeMember {

    private String _text;
    private int _nodeType;

    public VisString(String text, int nodeType) {
        _text = text;
        _nodeType = nodeType;
    }

    public Object getChild(int index) {
        return null;
    }

    public int getChildCount() {
        return 0;
    }

    public boolean isLeaf() {
        return true;
    }

    public int getIndexOfChild(Object child) {
        // There are no children, so no child can be found.
        return -1;
    }

    public int getNodeType() {
        return _nodeType;
    }

    public String toString() {
        return _text;
    }
}
