package across.agents.driver.data;

/**
 * A node of a route search: its index, the accumulated value (-1 while unreached) and the
 * index of the node it was reached from (-1 for none).
 */
public class NodeValue {
    public int nodeIndex;
    public int previous = -1;
    public double value = -1;

    public NodeValue(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getPrevious() {
        return previous;
    }

    public void setPrevious(int previous) {
        this.previous = previous;
    }
}
