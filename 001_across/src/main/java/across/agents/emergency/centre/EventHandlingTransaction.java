package across.agents.emergency.centre;

import across.agents.emergency.centre.AcrossActivity.ActivityState;
import across.data.RequestList;

import lormero.container.transport.Address;
import lormero.ontology.Message;

import cyvobex.protocol.request.RequestInitiatorTask;
import cyvobex.simulation.protocol.cnp.CNPInitiatorTask;

import weldezo.plan.RescuePlan;
import weldezo.plan.RescueTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Simple decentralized transaction for handling event. This class is helper class of EmergencyAgent.
 *
 */
public class EventHandlingTransaction {
	protected SchedulingKnowledge schedulingKnowledge;
	protected EmergencyAgent owner;
	
	protected TransactionState state;

	protected RescueTask rescueTask;

	protected RescuePlan ixPlan;
	
	protected AcrossPlan acrossPlan;
	
	// resource scheduling results: maps between IXResource ID and instantiated across agenet address
	protected Map<String, Address> scheduledDrivers = new HashMap<String, Address>();
	protected List<String> driversFailedToSchedule = new ArrayList<String>();
		
	protected Map<String, Address> scheduledMaterial = new HashMap<String, Address>();
	protected Map<String, String> scheduledMaterialLocation = new HashMap<String, String>();
	protected  List<String> materialFailedToSchedule = new ArrayList<String>();
	
	protected Map<AcrossActivity,ActivityState> activityStates = new HashMap<AcrossActivity,ActivityState>();

	
	public  EventHandlingTransaction(RescueTask event, EmergencyAgent owner, SchedulingKnowledge schedulingKnowledge) {
		rescueTask = event;
		this.owner = owner;
		
		this.schedulingKnowledge = schedulingKnowledge;
		state = TransactionState.NOT_PLANNED;
	}
	
	/**
	 * called in each cycle of owner's agent runs enabled behaviour
	 */
	public void run() {
		switch (state) {
		case NOT_PLANNED:
			// The failure lists from the last scheduling round are passed in, so a replan avoids
			// those resources.
			plan(rescueTask, driversFailedToSchedule, materialFailedToSchedule);
			break;
		case PLANNING:
			break;
		case NOT_SCHEDULED:
                // The IX plan is translated again each time NOT_SCHEDULED is reached, so a replan
                // produces a fresh AcrossPlan.
                acrossPlan = schedulingKnowledge.ixToAcrossPlanParser.ixToAcrossPlan(ixPlan);

			schedulePlan(acrossPlan);
			break;
		case SCHEDULING:
			if (checkSchedulingDone()) {
				if (checkSchedulingSuccess()) {
					state = TransactionState.NOT_EXECUTED;
				} else {
					// try replan
					flushScheduled();
					state = TransactionState.NOT_PLANNED;
				}
			}
			break;
		case NOT_EXECUTED:
			prepareExecution();
			break;
		case EXECUTING:
			executeReady();
			
			if (checkExecutingDone()) {
				// Scheduled drivers get cancel requests once all activities have ended, whether
				// DONE or FAILED.
				flushScheduled();
				state = TransactionState.DONE;
			}
			
			break;
		case DONE:
			break;	
		case FAILED:
			// XXX handle properly... some meaningfull exceptions. And do not forget to handle 
			//    resources that were scheduled.
			break;
		default:
			owner.logSevere("Unknown state of transaction: "+state);
		}
	}

	/**
	 * 
	 * @return true if state of the transaction indicates the transaction is done or failed
	 */
	public boolean finished() {
		if (state == TransactionState.DONE || state == TransactionState.FAILED) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 
	 * @return true if state of the transaction indicates the transaction is failed
	 */
	public boolean failed() {
		if (state == TransactionState.FAILED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * set transaction state to NOT_PLANNED
	 */
	public void restart() {
		// The failure lists are also cleared, so unlike a replan from SCHEDULING the next plan
		// carries no exclusions from earlier rounds.
		state = TransactionState.NOT_PLANNED;
		flushScheduled();
		materialFailedToSchedule.clear();
		driversFailedToSchedule.clear();
	}

	
	/**
	 * send request to plan to planner
	 * 
	 * @param rt task to be planned
	 * @param driverNAConstraints list of resoures that should not be used in the plan
	 */
	private void plan(RescueTask rt, List<String> driverNAConstraints, List<String> materialNAConstraints) {
		// Drivers that failed in the previous scheduling round are added to the task's unavailable
		// resources, so the new plan request excludes them.
		rescueTask.getUnavailableResources().addAll(driverNAConstraints);
		// A failed storage is excluded by the material picked up or dropped there, the resource
		// the planner knows.
		for (String storage: materialNAConstraints) {
			for (AcrossActivity aa: acrossPlan.activitiesHandlers.keySet()) {
				if (storage.equals(aa.getParams().get("WHERE")))
					rescueTask.getUnavailableResources().add((String)aa.getParams().get("MATERIAL_ID"));
			}
		}
		
		this.state = TransactionState.PLANNING;
		new RequestInitiatorTask(owner, schedulingKnowledge.plannerAddress, rt) {
			@Override protected void informDone() {}
			@Override protected void informResult(final Object result) {
				// The state change is queued on the owner through addEvent rather than written
				// from inside the protocol callback.
				EventHandlingTransaction.this.owner.addEvent(new Runnable() {
					@Override public void run() {
						if (result == null) {
							state = TransactionState.FAILED;
						} else {
							ixPlan = (RescuePlan)result;
							state = TransactionState.NOT_SCHEDULED;
						}
					}
				});
			}
		};
	}

	/**
	 * send CNPs to drivers and storage agents proposal of required resources
	 * 
	 * @param ap planned across plan
	 */
	private void schedulePlan(AcrossPlan ap) {
		// Set before any CNP goes out, so the next run() cycle waits in SCHEDULING instead of
		// sending the CNPs again.
		state = TransactionState.SCHEDULING;
		
		// init structures for drivers scheduling
		for (String driverId: ap.drivers.keySet()) {
			// A null value marks the driver as pending. checkSchedulingDone waits until it gets an
			// address or its ID appears in driversFailedToSchedule.
			scheduledDrivers.put(driverId, null);
		}
		driversFailedToSchedule.clear();

		for (String materialId: ap.material.keySet()) {
			scheduledMaterial.put(materialId,null);
		}
		materialFailedToSchedule.clear();
		
		// send CNPs for drivers and material
		cnpForDrivers(ap);
		cnpForMaterial(ap);
	}

	private void cnpForMaterial(AcrossPlan ap) {
		for (final String materialId: ap.material.keySet()) {
			// One CNP per material ID, sent to every storage. The accepted reply's content is
			// taken as that material's location string.
			new CNPInitiatorTask(owner, schedulingKnowledge.storageAddresses, new RequestList(), 1000,"SCHEDULE_EMERGENCY_MATERIAL") {
				@Override protected boolean evaluateAcceptReply(Message m) { return false; }
				@Override protected void evaluateAcceptTimeout() {}
				
				// accept one randomly chosen proposal and store it
				@Override protected List<Address> evaluateReplies() {
					List<Address> oneMaterial = new LinkedList<Address>();
					String location=null;
					if (receivedOffers.size() > 0) {
						// A random offer is chosen, not a best one. Zero offers leaves the list
						// empty and marks the material failed.
						Random r = new Random();
						int ind = r.nextInt(receivedOffers.size());
						java.util.List<Address> adrList= new ArrayList<Address>(receivedOffers.keySet());
						Address address = adrList.get(ind);
						Message mes= receivedOffers.get(address);
						oneMaterial.add(address);
                                location=(String)mes.getContent();
					}
					// mark as failed if no proposal was received
					if (oneMaterial.size() == 0) {
						materialFailedToSchedule.add(materialId);
					} else {
						scheduledMaterial.put(materialId, oneMaterial.get(0));
						scheduledMaterialLocation.put(materialId, location);
					}
					return oneMaterial;
				}			
			};
		}
	}
	
	private void cnpForDrivers(AcrossPlan ap) {
		for (final String driverId: ap.drivers.keySet()) {
			List<Address> resAddr = new ArrayList<Address>();
			for (Address address: schedulingKnowledge.driversAddresses) {
				// A driver matches any container whose name contains its ID as a substring, so one
				// ID can select several agents.
				if(address.getContainerName().indexOf(driverId) !=-1)
					resAddr.add(address);
			}

			//explicit fail if no agent was instantiated
			if(resAddr.size() == 0) {
				driversFailedToSchedule.add(driverId);
			} else {
				new CNPInitiatorTask(owner, resAddr, rescueTask.getLocation(), 10000,"SCHEDULE_EMERGENCY_DRIVER") {
					// accept the one with lowest time
					@Override 
					protected List<Address> evaluateReplies() {
						List<Address> driverList = new LinkedList<Address>();
						Address oneDriver = null;
						if (receivedOffers.size() > 0) {
							Message mes;
							double lowestTime = Double.MAX_VALUE;
							// Offers without a time are skipped. On equal times the first offer
							// iterated keeps the slot.
							for (Address address: receivedOffers.keySet()) {
								mes = receivedOffers.get(address);
								Double timeToPlace = (Double)mes.getContent();
								
								if (timeToPlace == null) {
									continue;
								} else if (timeToPlace < lowestTime) {
									lowestTime = timeToPlace;
									oneDriver = mes.getSender();
								}
							}

							// mark as failed if no offer contained a time
							if (oneDriver == null) {
								driversFailedToSchedule.add(driverId);
								return driverList;
							}

							driverList.add(oneDriver);
							scheduledDrivers.put(driverId, oneDriver);
						} else {
							// mark as failed if no offer was received
							driversFailedToSchedule.add(driverId);
						}
						return driverList;
					}			
					@Override protected boolean evaluateAcceptReply(Message m) { return false; }
					@Override protected void evaluateAcceptTimeout() {}
				};
			}
		}
	}
	
	/**
	 * cancel ellready schedule of resouces on other agents
	 */
	private void flushScheduled() {
		// Only drivers get a cancel request. Material reservations are only dropped from the local
		// map.
		if (scheduledDrivers.size() > 0) {
			for (Address address: scheduledDrivers.values()) {
				if (address != null) {
					new RequestInitiatorTask(owner, address, "CANCEL_DRIVER_SCHEDULE") {
						@Override protected void informDone() {}
						@Override protected void informResult(Object result) {}
					};
				}
			}
		}
		scheduledDrivers.clear();
		scheduledMaterial.clear();
	}

	/**
	 * 
	 * @return true if every driver and material is either scheduled or failed to schedule
	 */
	private boolean checkSchedulingDone() {
		// A null entry counts as finished only if its ID is in the failed list. Empty maps return
		// true at once.
		for (String driver: scheduledDrivers.keySet()) {
			if(scheduledDrivers.get(driver) == null && driversFailedToSchedule.contains(driver) == false) {
				return false;
			}
		}
		for (String material: scheduledMaterial.keySet()) {
			if(scheduledMaterial.get(material) == null && materialFailedToSchedule.contains(material) == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 
	 * @return true if driversFailedToSchedule and materialFailedToSchedule are empty
	 */
	private boolean checkSchedulingSuccess() {
		if (driversFailedToSchedule.size() == 0 && materialFailedToSchedule.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * replace names of reqiured and accepted storages in acrossPlan activities
	 * also set internal execution state for activities to WAITING
	 */
	private void prepareExecution() {
		for (AcrossActivity aa: acrossPlan.activitiesHandlers.keySet()) {
			activityStates.put(aa, ActivityState.WAITING);
			for (String storage: scheduledMaterial.keySet()) {
				// Every value is non-null here, because this state is reached only when
				// checkSchedulingSuccess found no failed material.
				aa.replaceStringInParams(storage, scheduledMaterial.get(storage).getContainerName());
                // The parameter token for a location is the storage ID followed by "LOCATION".
                aa.replaceStringInParams(storage+"LOCATION", scheduledMaterialLocation.get(storage));
			}
		}
		
		state = TransactionState.EXECUTING;
	}
	
	/**
	 * send requests to all ready to be accomplished
	 */
	private void executeReady() {
		for (final AcrossActivity act: activityStates.keySet()) {
			if (activityStates.get(act) == ActivityState.WAITING) {
				boolean precOk = true;
				List<AcrossActivity> precActList = acrossPlan.precedences.get(act);
				if (precActList != null && precActList.size() != 0) {
					for (AcrossActivity precAct: precActList) {
						// Only DONE predecessors unblock an activity. A FAILED predecessor fails
						// it too, so the transaction can end.
						if (activityStates.get(precAct) != ActivityState.DONE) {
							if (activityStates.get(precAct) == ActivityState.FAILED)
								activityStates.put(act, ActivityState.FAILED);
							precOk = false;
							break;
						}
					}
				}
				
				if (precOk) {
					// Marked before the request is sent, so later cycles skip this activity while
					// its request is pending.
					activityStates.put(act, ActivityState.EXECUTING);
					
					// The activity's handler ID is the driver ID used as the key when scheduling.
					new RequestInitiatorTask(owner, scheduledDrivers.get(acrossPlan.activitiesHandlers.get(act)), act) {
						@Override protected void informDone() {}
						@Override protected void informResult(Object result) {
							// A FAILURE, REFUSE or unreachable driver arrives as null and fails the activity.
							Boolean done = (Boolean)result;
							if (Boolean.TRUE.equals(done)) {
								System.out.println("Acitivity done: "+act.activityType+" by "+scheduledDrivers.get(acrossPlan.activitiesHandlers.get(act)).getName());
								activityStates.put(act, ActivityState.DONE);						
							} else {
								activityStates.put(act, ActivityState.FAILED);
							}
						}
					};
				}
			}
		}
	}
	
	/**
	 * 
	 * @return true if all activities ended their execution (DONE or FAILED)
	 */
	protected boolean checkExecutingDone() {
		// With no activities this returns true, so an empty plan finishes on the first EXECUTING
		// cycle.
		boolean done = true;
		
		for (ActivityState activityState: activityStates.values()) {
			if (activityState != ActivityState.DONE && activityState != ActivityState.FAILED) {
				done = false;
				break;
			}
		}
		
		return done;
	}
	
	protected enum TransactionState {
		NOT_PLANNED,
		PLANNING,
		NOT_SCHEDULED,
		SCHEDULING,
		NOT_EXECUTED,
		EXECUTING,
		DONE,
		FAILED
	};
}
