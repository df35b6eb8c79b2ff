package across.util.skn.plan.across;

import across.data.TransportAction;
import across.data.TransportPlan;
import across.util.skn.plan.Action;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Plan skeleton: transport actions and goods-stored objectives, linked so that each step allows
 * the steps starting where it ends. Prerequisites are the objectives nothing leads to, allows the
 * objectives that lead nowhere.
 */
public class AcPlanTemplate {

	protected List<Action> actions = new LinkedList<Action>();
	protected List<Action> objectives = new LinkedList<Action>();
	protected Collection<Action> prerequisites = new LinkedList<Action>();
	protected Collection<Action> allows = new LinkedList<Action>();

	/**
	 * From an XML plan: goods are stored at each start no action reaches and at each target no
	 * action leaves.
	 */
	public AcPlanTemplate(TransportPlan plan) {
		for (TransportAction ta : plan.getTransportAction()) {
			actions.add(new AcTransport(ta.getActionType(), ta.getStartLocation(), ta.getTargetLocation(), 0));
		}
		Map<String, AcTransport> stores = new LinkedHashMap<String, AcTransport>();
		for (Action action : actions) {
			AcTransport a = (AcTransport) action;
			if (!isTargetOfAction(a.getStartNode())) stores.put(a.getStartNode(), new ObGoodsStored(a.getStartNode()));
			if (!isStartOfAction(a.getTargetNode())) stores.put(a.getTargetNode(), new ObGoodsStored(a.getTargetNode()));
		}
		objectives.addAll(stores.values());
		link();
	}

	public AcPlanTemplate(Collection<AcTransport> actions, Collection<AcTransport> objectives) {
		this.actions.addAll(actions);
		this.objectives.addAll(objectives);
		link();
	}

	private boolean isTargetOfAction(String node) {
		for (Action a : actions) {
			if (((AcTransport) a).getTargetNode().equalsIgnoreCase(node)) return true;
		}
		return false;
	}

	private boolean isStartOfAction(String node) {
		for (Action a : actions) {
			if (((AcTransport) a).getStartNode().equalsIgnoreCase(node)) return true;
		}
		return false;
	}

	/**
	 * Every step allows the actions starting at its target; an action also allows the objectives
	 * at its target.
	 */
	private void link() {
		List<Action> steps = new LinkedList<Action>(actions);
		steps.addAll(objectives);
		for (Action step : steps) {
			step.getAllows().clear();
			for (Action next : steps) {
				if (next != step && ((AcTransport) next).getStartNode().equalsIgnoreCase(((AcTransport) step).getTargetNode())
						&& (actions.contains(next) || actions.contains(step))) {
					step.getAllows().add(next);
				}
			}
		}
		for (Action objective : objectives) {
			boolean reached = false;
			for (Action step : steps) {
				reached |= step.getAllows().contains(objective);
			}
			if (!reached) prerequisites.add(objective);
			else if (objective.getAllows().isEmpty()) allows.add(objective);
		}
	}

	public Collection<Action> getPrerequisites() {
		return prerequisites;
	}

	public Collection<Action> getAllows() {
		return allows;
	}

	public List<Action> getActions() {
		return actions;
	}

	public List<Action> getObjectives() {
		return objectives;
	}

	public String toString() {
		return "PlanTemplate actions: " + actions + " prerequisites: " + prerequisites + " allows: " + allows + "\n";
	}
}
