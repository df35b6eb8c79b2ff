/*
 * Keeps the planning knowledge of a community: plan templates loaded from XML, action types keyed
 * by descriptor, resources keyed by ID, and an optional map of node coordinates. selectPlans
 * filters the templates by start and target storage node, and combinePlans merges the chosen ones
 * into a single template whose actions and objectives are unique per descriptor. The
 * updateOrCreate methods register a type or resource the first time it is seen and refresh it
 * afterwards. Distance estimates depend on setupNodes having been called first.
 */
package across.util.skn.plan.across;

import across.data.Node;
import across.data.Resource;
import across.data.TransportPlan;
import across.data.TransportPlanBase;
import across.util.skn.AgentKnowledge;
import across.util.skn.CommunityKnowledge;
import across.util.skn.plan.Action;
import across.util.skn.plan.ActionType;
import across.util.skn.plan.ResourceKnowledge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class PlanBase {
	protected LinkedList <AcPlanTemplate> templates = new LinkedList <AcPlanTemplate> ();
	protected LinkedHashMap <String, ActionType> actions = new LinkedHashMap <String, ActionType>();
	protected LinkedHashMap <String, ResourceKnowledge> resources = new LinkedHashMap <String, ResourceKnowledge>();
	private CommunityKnowledge caller;
	protected HashMap <String, Node> nodes = null;
	
	/**
	 * Each call appends to the existing templates without clearing them, so loading the same data
	 * twice keeps duplicates; the cast fails if the list holds anything other than TransportPlan.
	 */
	public void loadFromXml( TransportPlanBase tpb ) {
		Iterator<?> it = tpb.getTransportPlan().iterator();
		while ( it.hasNext() ) {
			TransportPlan tpxml = ( TransportPlan ) it.next();
			AcPlanTemplate acpt = new AcPlanTemplate(  tpxml );
			templates.add( acpt );			
		}
	}

	/**
	 * A template is added once for every matching prerequisite and allows pair, so one with two
	 * prerequisites stored at the start node appears twice; node names match case-insensitively,
	 * and every prerequisite and allows entry must be an ObGoodsStored or the cast throws.
	 */
	public List <AcPlanTemplate> selectPlans(String startNode, String targetNode) {
		LinkedList<AcPlanTemplate> res = new LinkedList <AcPlanTemplate> ();
		Iterator<?> cit = templates.iterator();
		while (cit.hasNext() ) {
			AcPlanTemplate pt = (AcPlanTemplate) cit.next();
			Iterator <?> pit = pt.getPrerequisites().iterator();
			while (pit.hasNext() ) {
				ObGoodsStored pob = (ObGoodsStored ) pit.next();
				if (pob.getStorageNode().equalsIgnoreCase(startNode)){
					Iterator<?> ait = pt.getAllows().iterator();
					while (ait.hasNext()){
						ObGoodsStored aob = (ObGoodsStored ) ait.next();
						if (aob.getStorageNode().equalsIgnoreCase(targetNode)){
							res.add(pt);}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Groups the actions and the objectives of all templates by descriptor, keeping first-seen
	 * order through LinkedHashMap; if two templates both hold descriptor "A", one AcTransport is
	 * built from the list of both.
	 */
	public AcPlanTemplate combinePlans(List<AcPlanTemplate> plansToCombine){
		LinkedHashMap <String, List <Action>> actionsByDescriptor = new LinkedHashMap <String, List<Action>> ();
		LinkedHashMap <String, List <Action>> objectivesByDescriptor = new LinkedHashMap <String, List<Action>> ();		
		Iterator <AcPlanTemplate> itptc = plansToCombine.iterator();
		while (itptc.hasNext()) {
			AcPlanTemplate pt = itptc.next();
			//Actions
			Iterator <Action> itact = pt.getActions().iterator();
			while (itact.hasNext()) {
				Action ac = itact.next();
				List<Action> collection = actionsByDescriptor.get(ac.getActionDescriptor());
				if (collection != null){
					collection.add(ac);
				} else {
					collection = new LinkedList<Action>();
					collection.add(ac);
					actionsByDescriptor.put(ac.getActionDescriptor(), collection);
				}
			}
			//Objectives
			Iterator <Action> itao = pt.getObjectives().iterator();
			while (itao.hasNext()) {
				Action ob = itao.next();
				List<Action> collection = objectivesByDescriptor.get(ob.getActionDescriptor());
				if (collection != null){
					collection.add(ob);
				} else {
					collection = new LinkedList<Action>();
					collection.add(ob);
					objectivesByDescriptor.put(ob.getActionDescriptor(), collection);
				}
			}			
		}
		//creating new actions and objectives for common action descriptors and combining their data
		LinkedHashMap <String, AcTransport> uniqueActions = new LinkedHashMap <String, AcTransport>();
		LinkedHashMap <String, AcTransport> uniqueObjectives = new LinkedHashMap <String, AcTransport>();
		// Each list holds at least one action, since a list is only created together with its
		// first element, so get(0) always finds one.
		for (List <Action>abd : actionsByDescriptor.values()){
			uniqueActions.put(abd.get(0).getActionDescriptor(), new AcTransport(abd));
		}		
		for (List <Action>obd : objectivesByDescriptor.values()){
			uniqueObjectives.put(obd.get(0).getActionDescriptor(), new ObGoodsStored(obd));
		}
		//creating new combined plans
		return new AcPlanTemplate(uniqueActions.values(), uniqueObjectives.values());
	}

	public PlanBase(CommunityKnowledge caller) {
		this.caller = caller;
	}

	public String toString(){
		StringBuilder sb = new StringBuilder();
		Iterator<AcPlanTemplate> it = templates.iterator();
		while (it.hasNext()){
			AcPlanTemplate acp = it.next();
			sb.append( acp.toString() );
		}
		return sb.toString();
	}
	
	/**
	 * The first resource reported for a descriptor creates the type; any later one is added to the
	 * existing type as compatible.
	 */
	public ActionType updateOrCreateActionType( String ad, ResourceKnowledge knowledge ) {
		ActionType act = actions.get(ad);
		if (act == null) {
			act = new ActionType ( ad, knowledge );
			actions.put(ad, act);
		} else {
			act.addCompatibleResource( knowledge );
		}
		return act;
	}

	/**
	 * Resources are keyed by their ID, and an existing entry is updated in place, so references to
	 * it held elsewhere keep seeing the new data.
	 */
	public ResourceKnowledge updateOrCreateResource(AgentKnowledge ak, Resource res, boolean isAvailable) {
		ResourceKnowledge rk = resources.get(res.getResid()); 
		if (rk == null) {
			rk = new ResourceKnowledge(this, ak, res, isAvailable);
			resources.put(res.getResid(), rk);
		} else {
			rk.updateResource( res, isAvailable );
		}
		return rk;
	}

	/**
	 * Returns the live map, so callers that change it change the base itself.
	 */
	public LinkedHashMap<String, ResourceKnowledge> getResources() {
		return resources;
	}
	
	public LinkedHashMap<String, ActionType> getActions() {
		return actions;
	}

	public ActionType getActionType( String descriptor ) {
		return actions.get(descriptor);
	}

	/**
	 * An unknown descriptor gives a new empty list rather than null, so callers can iterate over
	 * the result directly.
	 */
	public List<ResourceKnowledge> getActionTypeResources( String descriptor ) {
		ActionType actionType = actions.get(descriptor);
		if (actionType != null ) {
			return actionType.getCompatibleResourcesList();
		} else {
			return new LinkedList <ResourceKnowledge> ();
		}
	}

	public CommunityKnowledge getCommunity() {
		return caller;
	}

	/**
	 * Straight-line distance over the node X and Y values: nodes at (0,0) and (3,4) give 5; if
	 * setupNodes has not run or either name is unknown, it returns 5000000 instead.
	 */
	public double getDistanceEstimate(String startNode, String targetNode) {
		if (nodes != null){
			Node start = nodes.get(startNode);
			Node target = nodes.get(targetNode);
			if (start != null && target != null) {
				return Math.sqrt((start.getX() - target.getX()) *( start.getX() - target.getX()) + ( start.getY() - target.getY() )*( start.getY() - target.getY() ));
			} else {
				return 5000000d;
			}
		} else {
			return 5000000d;
		}
	} 

	public double getDistanceEstimate(AcTransport transAction) {
		return getDistanceEstimate(transAction.getStartNode(),transAction.getTargetNode());
	}

	/**
	 * The map is kept by reference, so later changes to it show up in later distance estimates.
	 */
	public void setupNodes(HashMap<String, Node> nodes2 ) {
		this.nodes = nodes2;
	}

}
