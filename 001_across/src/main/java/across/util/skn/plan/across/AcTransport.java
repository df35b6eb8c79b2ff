package across.util.skn.plan.across;

import across.util.skn.plan.Action;

import java.util.List;

/**
 * A transport action of a type between two nodes; its descriptor is "type:start:target".
 */
public class AcTransport extends Action {

	protected String type;
	protected String startNode;
	protected String targetNode;
	protected double cost;

	public AcTransport(String type, String startNode, String targetNode, double cost) {
		super(type + ":" + startNode + ":" + targetNode);
		this.type = type;
		this.startNode = startNode;
		this.targetNode = targetNode;
		this.cost = cost;
	}

	/**
	 * Merges actions of the same descriptor into one, taking the first one's data; links are
	 * rebuilt by the template that takes it.
	 */
	public AcTransport(List<Action> sameActions) {
		this(((AcTransport) sameActions.get(0)).type, ((AcTransport) sameActions.get(0)).startNode,
				((AcTransport) sameActions.get(0)).targetNode, ((AcTransport) sameActions.get(0)).cost);
	}

	public String getStartNode() {
		return startNode;
	}

	public String getTargetNode() {
		return targetNode;
	}
}
