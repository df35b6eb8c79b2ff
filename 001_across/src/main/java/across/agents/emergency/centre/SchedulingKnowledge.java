package across.agents.emergency.centre;

import across.util.ixplanparser.IxPlanParser;

import lormero.container.transport.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Context for scheduling details. This class is helper class of EmergencyAgent.
 *
 */
public class SchedulingKnowledge {
	/**
	 * WELDEZO planner address
	 */
	public Address plannerAddress;
	/**
	 * Addresses of all ambulance and fire department initialized in the system
	 */
	public List<Address> driversAddresses = new ArrayList<Address>();
	/**
	 * Addresses of all storages initialized in the system
	 */
	public List<Address> storageAddresses = new ArrayList<Address>();
	/**
	 * Parser of WELDEZO plans
	 */
	public IxPlanParser ixToAcrossPlanParser;
}
