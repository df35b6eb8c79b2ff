package across.agents.emergency.repair;

import across.agents.emergency.centre.AcrossActivity;
import across.data.simulation.EffectOnSimulationObject;
import across.data.simulation.SimulationObjectDescription;

import lormero.ontology.Message;

import cyvobex.simulation.utils.timer.SimulationTimeoutTask;

/**
 * Handles activities requested by Emergency Centre agent 
 */
public class RepairVehicleActivityHandler implements RepairVehicleActivities
{
	
	/**
	 * Condition which is encountered in handling of activity 
	 */
	static public interface ActivityEndCondition
	{
		/**
		 * run() checks isDone on every tick. Once it returns true, finishActivity is called once,
		 * and then isFailed decides the reported result.
		 */
		public boolean isDone();
		public boolean isFailed();
		public void finishActivity();
	}
	
	/**
	 * True from handleActivity until the result has been reported. While it is false, run() does
	 * nothing.
	 */
	private boolean running = false; 
	//the agent which owns this entity
	private RepairVehicleAgent owner; 
	//current activity being handled
	private AcrossActivity currentActivity;
	//activity end condition
	private ActivityEndCondition currentActivityEndCondition;
	//task for reporting result of activity processing
	private RepairRequestParticipantTask reportTask;
	
	/**
	 * Constructor 
	 * @param owner the agent which owns this handler
	 */
	public RepairVehicleActivityHandler(RepairVehicleAgent owner) {
		this.owner=owner;
	}
	
	/**
	 * Main method for handling of activities received from the emergency centre  
	 * @param act activity to be handled
	 * @param rpt task used to report the result
	 */
	public void handleActivity(AcrossActivity act,RepairRequestParticipantTask rpt)
	{
		// The fields are set before startActivity, which reads currentActivity and installs the
		// end condition that run() polls.
		currentActivity=act;
		reportTask=rpt;
		running=true;
		startActivity();
	}
	
	/**
	 * Keeps track of activity status
	 */
	public void run()
	{
		if (running == false) {
			return;
		}
		if (currentActivityEndCondition.isDone()) {
			System.out.println(owner.getName()+"- Activity done: "+currentActivity.getActivityType());
			currentActivityEndCondition.finishActivity();
			// The reply is the negation of isFailed. Every end condition built here returns false
			// from isFailed, so the reply is true.
			reportTask.sendInformResult(new Boolean(!currentActivityEndCondition.isFailed()));
			// Cleared after reporting, so later ticks do not send the result a second time.
			running=false;
		}
	}
	
	/**
	 * Handles activity dependent on its type
	 **/
	private void startActivity() {
		String activityType=currentActivity.getActivityType();
		// The comparison ignores case, so "activity_goto" also selects GOTO.
		if (activityType.equalsIgnoreCase(ACTIVITY_GOTO)) {
			System.out.println("Starting activity: "+activityType+" to "+currentActivity.getParams().get("TO")+" for object: "+currentActivity.getParams().get("OBJECT"));
			handleGOTOActivity();
		}
		else if (activityType.equalsIgnoreCase(ACTIVITY_PICKUP)) {
			System.out.println("Starting activity: "+activityType);
			handlePickupActivity();
		}
		else if (activityType.equalsIgnoreCase(ACTIVITY_DROP)) {
			System.out.println("Starting activity: "+activityType);
			handleDropActivity();
		}
		else if (activityType.equalsIgnoreCase(ACTIVITY_EFFECT)) {
			System.out.println("Starting activity: "+activityType);
			handleEffectActivity();
		}
		else {
			owner.logSevere("Unknown activity specified");
			running=false;
			reportTask.sendInformResult(Boolean.FALSE);
		}
	}
	
	/**
	 * Handles Drop activity.
	 * This activity finishes immediately.
	 */
	private void handleDropActivity() {
		// Done on the first check. The result is therefore reported on the next run() call, after
		// the drop icon is shown.
		currentActivityEndCondition=new ActivityEndCondition() 
		{
			public void finishActivity() {
				owner.displayVisioAction((byte) 1);
			}

			public boolean isDone() {
				return true;
			}

			public boolean isFailed() {
				return false;
			}
			
		};
	}
	
	/**
	 * Handles Pickup activity.
	 * This activity finishes immediately.
	 */
	private void handlePickupActivity() {
		currentActivityEndCondition=new ActivityEndCondition() 
		{
			public void finishActivity() {
				owner.displayVisioAction((byte) 2);
			}

			public boolean isDone() {
				return true;
			}

			public boolean isFailed() {
				return false;
			}
			
		};
	}
	
	/**
	 * Handles Effect activity - repairs the object at given location until the object is fixed 
	 */
	private void handleEffectActivity() {
		// WHERE names the object to act on. Without it, an error is logged and the activity is
		// reported failed.
		final String where= (String)currentActivity.getParams().get("WHERE");
		if (where != null) {
			// Replaces myEffect with the effect for this object, using the current one as the
			// default. The new value stays for later activities.
			owner.myEffect = EffectOnSimulationObject.getEffectForObjectAndDefaultEffect(where,owner.myEffect);
			
			// Fires every effectSpeed time units and re-arms itself after each firing. It submits
			// the effect only while the object is in sight, and it keeps running until
			// finishActivity cancels it.
			final SimulationTimeoutTask stt= new SimulationTimeoutTask(owner,owner.effectSpeed) 
			{
				protected void handleIncomingMessage(Message m) 
				{}
				
				protected void timeout()
				{
					if (owner.mySensors.isObjectInSight(where)) {
						owner.gisShell.submitTopicToServer("TOPIC_SIMULATION_OBJECT", owner.myEffect, "CONTROL_CHANGE_SIMULATION_OBJECT");
					}
					rescheduleTimer(owner.effectSpeed);
				}
			};
			
			currentActivityEndCondition= new ActivityEndCondition(){
				public void finishActivity() {
					stt.cancelTask();
				}

				public boolean isDone() {
					// Losing sight of the object counts as done, so driving away ends the repair
					// with a positive result.
					if (!owner.mySensors.isObjectInSight(where)) {
						return true;
					}
					SimulationObjectDescription sod= owner.mySensors.getObjectsDescription(where); 
					// No description has been received yet, so keep waiting.
					if (sod == null) {
						return false;
					}
					else {
						//the object description is checked property by property
						if (owner.myEffect.constructionDamageDiff <0 && sod.getConstructionDamage()>0) {
							return false;
						}
						else if (owner.myEffect.fireDiff <0 && sod.getExtentOfFire()>0) {
							return false;
						}
						else if (owner.myEffect.insurgencyDiff <0 && sod.getInsurgencyLevel()>0) {
							return false;
						}
						else if (owner.myEffect.woundedDiff <0 && sod.getNumberOfWounded()>0) {
							return false;
						}
						//else everything which could possibly be repaired is repaired -> activity is accomplished
						return true;
					}
				}

				public boolean isFailed() {
					return false;
				}
			};
		}
		else {
			owner.logSevere("Target object not specified");
			running=false;
			reportTask.sendInformResult(Boolean.FALSE);
		}
	}
	
	
	/**
	 * Lets this entity go to given location.
	 * Finishes when the entity arrives to given location or the given object is in sight.
	 */
	private void handleGOTOActivity() {
		final String to = (String) currentActivity.getParams().get("TO");
		String from=null;
		if (currentActivity.getParams().containsKey("FROM")) {
			from= (String) currentActivity.getParams().get("FROM");
		}
		final String objectId=(String)currentActivity.getParams().get("OBJECT");
		
		currentActivityEndCondition = new ActivityEndCondition() {

			public boolean isDone() {
				// With OBJECT set, the activity is done when the object comes into sight, or when
				// the vehicle has stopped at TO. Without OBJECT, it is done only on reaching TO.
				if (objectId != null) {
					if (owner.mySensors.isObjectInSight(objectId)) {
						return true;
					}
					else {
						if (owner.myMovement.isOnRoute() || !owner.myMovement.actualLoc.equals(to)) {
							return false;
						}
						else {
							return true;
						}
					}
				}
				else {
					if (owner.myMovement.actualLoc.equals(to)) {
						return true;
					}
					else {
						return false;
					}
				}
			}

			public boolean isFailed() {
				return false;
			}

			public void finishActivity() {
				//stop movement
				owner.myMovement.stopMovement();
			}
		};
		
		// The end condition is installed before movement starts. With FROM set, the vehicle drives
		// along the road from FROM to TO.
		if (from == null) {
			owner.myMovement.goToLocation(to);
		}
		else {
			owner.myMovement.driveThroughRoad(from, to);
		}
	}
}
