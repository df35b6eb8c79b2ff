package across.util.skn.plan.across;

import across.data.TransportBatch;
import across.data.TransportCfp;
import across.util.ListBatchTools;
import across.util.skn.plan.Action;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tasked plan built from a template for one transport request; holds one task per action
 * descriptor, each carrying the batches allocated to it.
 */
public class AcPlan  { 
	
	protected AcPlanTemplate planTemplate;
	protected PlanBase planBase;	
	protected TransportCfp tcfp;
	
	protected LinkedHashMap <String, AcTaskTransport> tasks = new LinkedHashMap<String, AcTaskTransport>();
	
	/**
	 * Starts at negative infinity, so any finite objective value compares higher.
	 */
	public double objectiveValueLp = Double.NEGATIVE_INFINITY;
	
	public AcPlan( AcPlanTemplate template, TransportCfp tcfp, PlanBase pb){
		this.planBase= pb;
		this.planTemplate = template;		
		this.tcfp = tcfp;

		//initialization of the "tasked plan" - allocate transport batches to the tasks
		//relation many-to-many, each allowed action gets an equal share of the batches
		allocateTasksToActions();
		
	}
	
	/**
	 * Breadth-first walk from the prerequisites along getAllows, handing each task its share of
	 * the batches. A task reached from several parents is queued and expanded once per parent,
	 * each time passing on only the batches it got since its last expansion. The loop ends only
	 * when every allows chain ends.
	 */
	protected void allocateTasksToActions() {
		List <AcTaskTransport> openActions = new LinkedList <AcTaskTransport>();
		Map <AcTaskTransport, Integer> passedOn = new HashMap <AcTaskTransport, Integer>();
		expandList(planTemplate.getPrerequisites(), tcfp.getTransportBatch(), openActions);
		while ( ! openActions.isEmpty() ) {
			AcTaskTransport task = openActions.remove( 0 );
			Integer from = passedOn.put( task, task.batches.size() );
			expandTask( task, from == null ? 0 : from, openActions );
			tasks.put( task.getActionReference().getActionDescriptor(), task );
		};
	}

	private void expandTask(AcTaskTransport task, int from, List<AcTaskTransport> openList) {
		expandList( task.actionReference.getAllows(), task.batches.subList( from, task.batches.size() ), openList );
	}
	
	/**
	 * Splits the batches evenly across the actions. An empty collection gives an infinite ratio
	 * but no iterations. Every element must be an AcTransport, or the cast throws.
	 */
	private void expandList(Collection <Action> actions, List<TransportBatch> batches, List<AcTaskTransport> openList) {
		double ratio = 1.0d/actions.size();
		long share = Math.round( ListBatchTools.getTotalCount( batches ) * ratio );
		List <TransportBatch> remaining = new LinkedList <TransportBatch> ();
		for ( TransportBatch batch : batches) {
			remaining.add( ListBatchTools.copyTransportBatch( batch ) );
		}
		Iterator <? extends Action> itac = actions.iterator();
		while ( itac.hasNext() ) {
			AcTransport actr = ( AcTransport ) itac.next();
			AcTaskTransport nt = getTaskForAction( actr );
			allocatePartToTask( nt, remaining, share);
			openList.add( nt );
		}
	}
	
	/**
	 * One task per descriptor, so a task reached from several parents collects batches from each
	 * of them.
	 */
	protected AcTaskTransport getTaskForAction(AcTransport ac) {
		AcTaskTransport res = tasks.get( ac.getActionDescriptor() );
		if ( res == null ) {
			res = new AcTaskTransport(ac, this);
			tasks.put( ac.getActionDescriptor(), res );		
		}
		return res; 
	}
	
	/**
	 * Share = round(total * ratio), cut from the front of what siblings left: batches of 30 and
	 * 20 with ratio 1/3 give 17 of the first, 13 + 4, then 16 of the second. Halves round up, so
	 * two halves of 5 give 3 + 2.
	 */
	private void allocatePartToTask(AcTaskTransport ac, List<TransportBatch> batches, long alloc) {

		List <TransportBatch> allocated = new LinkedList <TransportBatch> ();
		
		// The working copies are reduced here, so the next sibling's share starts where this one
		// ended.
		for ( TransportBatch batch : batches) {
			if ( alloc <= 0 ) {
				break;
			}
			long bsize = Math.min( alloc, batch.getCount() );
			if ( bsize <= 0 ) {
				continue;
			}
			batch.setCount( batch.getCount() - bsize );
			allocated.add( ListBatchTools.copyTransportBatch( batch, bsize ) );
			alloc -= bsize;
		}
		ac.addBatches( allocated );
	}


	public String toString() {
		StringBuilder sb = new StringBuilder("TaskedPlan: ");
		sb.append( this.tasks.size() );
		sb.append(" from: ");
		sb.append( ListBatchTools.getTransportCfpStart( tcfp ) );
		sb.append(" to: ");
		sb.append( ListBatchTools.getTransportCfpTarget(tcfp) );
		sb.append(" ID: ");
		sb.append( tcfp.getRequestid() );
		sb.append( " tasks \n");
		for ( AcTaskTransport actt : tasks.values() ) {
			sb.append(actt);
		}
		return sb.toString();
	}

	public Collection<AcTaskTransport> getTaskList() {
		return tasks.values();
	}
	
	public AcTaskTransport getTask( String actionDescriptor ) {
		return tasks.get( actionDescriptor );
	}

	public AcPlanTemplate getTemplate() {		
		return planTemplate;
	}
	
	public TransportCfp getTcfp() {		
		return tcfp;
	}
}
