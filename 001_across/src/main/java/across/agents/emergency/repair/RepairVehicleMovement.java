package across.agents.emergency.repair;

import across.agents.driver.data.RoadInfo;
import across.agents.driver.data.Route;
import across.agents.driver.data.RouteInfo;
import across.data.AcrossMapArcs;
import across.data.AcrossMapDistances;
import across.data.AcrossMapNodes;
import across.data.Arc;
import across.data.Node;
import across.data.Waypoint;
import across.util.pathfinding.AStarModPathfinding;
import across.util.pathfinding.Pathfinding;
import across.util.pathfinding.RoadEvaluator;

import cyvobex.simulation.global.ClientServerTopicConstants;
import cyvobex.simulation.ontology.entity.EntityDescriptor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Component base policy for movement behavior used across emergency agents.
 */
public class RepairVehicleMovement implements ClientServerTopicConstants{

	/**
	 * Repair vehicle agent - owner of this movement behavior component.
	 */
	protected RepairVehicleAgent owner;
	
	/**
	 * Pathfinding instance to find an efficient path.
	 */
	protected Pathfinding pathfinding;

	/**
	 * Names of all map nodes.
	 */
	protected LinkedList<String> locNames = new LinkedList<String>();

	protected RoadInfo[][] roads;

	/**
	 * Current node of the vehicle.
	 */
	protected String actualLoc;  	
	
	/**
	 * List of waypoints to visit.
	 */
	protected LinkedList<Waypoint> waypoints=new LinkedList<Waypoint>();

	/**
	 * Current position coordinates
	 */
	protected double[] position;
	
	/**
	 * Instantiates the movement behaveior for an agent.
	 * @param owner Repair vehicle agent to be controlled
	 */	
    public RepairVehicleMovement(RepairVehicleAgent owner) {
        this.owner=owner;
    }	
	
    /**
     * Only STOPPED reports change state. A String content is the node reached and drives the next
     * step; a double[] content only updates the position. Other reasons are just logged or
     * ignored.
     */
    public void handleMovementTopic(Object content, String reason){
 		
		if(reason.equalsIgnoreCase("CONTROL_RESPONSE_BAD_NODE")) {
			
			owner.logSevere("Bad node chosen!");			
		}
		else if(reason.equalsIgnoreCase("CONTROL_RESPONSE_FAILURE")) {
			owner.logSevere("Movement failure!");
		}
		else
			if(reason.equalsIgnoreCase("CONTROL_RESPONSE_STOPPED") && content instanceof String){
			actualLoc=(String)content;								

			if (waypoints.size() == 0)
				return;

			//Check if current position is last waypoint
			Waypoint wp=waypoints.getFirst();
			// The waypoint is dropped only when the stop matches it; otherwise move() re-sends the
			// same target.
			if(wp.getLocationName().equals(actualLoc)){
				//if so, drop the waypoint
				waypoints.removeFirst();
			}				
			//And continue in the track
			move();			
		}		
		else
			if(reason.equalsIgnoreCase("CONTROL_RESPONSE_STOPPED") && content instanceof double[]){
				position=(double[])content;
            }
    }
	
	/**
     * Reads the start node and the map from the entity configuration
     * and sets up the pathfinding.
	 * @param ed Configuration parameters of the entity
	 * @param velocity Vehicle velocity used for the travel time of an arc
	 * @param consumption Vehicle consumption used for the price of an arc
	 */	
	public void handleConfiguration(EntityDescriptor ed,final double velocity,final double consumption){
		
		final String startNode = ed.confParamsString.get("ENTITY_START_NODE");
		this.actualLoc = startNode;

		AcrossMapNodes  amn = (AcrossMapNodes) ed.typeDescriptor.userObjects.get("MAP_NODES");
		AcrossMapArcs  ama = (AcrossMapArcs) ed.typeDescriptor.userObjects.get("MAP_ARCS");								
		AcrossMapDistances  amd = (AcrossMapDistances) ed.typeDescriptor.userObjects.get("MAP_DISTANCES");								

		// Cleared so a repeated configuration does not duplicate node names.
		locNames.clear();
		for(Node node : amn.getNode()){
			locNames.add(node.getName());
		}

		RoadEvaluator re=new RoadEvaluator(){
			public double getPrice(Arc arc) {
				// Price grows with length and consumption and falls with quality, e.g. length 50,
				// quality 0.5, consumption 8 gives 1/0.5*50*8/100 = 8.0. A quality of 0 gives
				// Infinity.
				return 1.0/arc.getQuality()*arc.getLength()*consumption/100;
			}
			public double getTime(Arc arc) {
				// Time is ten times length over velocity, e.g. length 50 at velocity 25 gives
				// 20.0. A velocity of 0 gives Infinity.
				return (10.0*arc.getLength())/velocity;
			}
		};		
		
		pathfinding=new AStarModPathfinding(amn.getNode(), 
						ama.getArc(), 
						amd.getDistance(), re, new LinkedList<>());		
	}

	/**
	 * Finds out whether the agent has waypoints left to visit.
	 * @return True if the agent is on a route to a location
	 */
	public boolean isOnRoute() {
		if (waypoints.size() != 0)
			return true;
		
		return false;
	}
    
    public double[] getPosition(){
        return position;
    }

	/**
	 * Sends an emergency agent to move to a randomly chosen map node.
	 */	
	public boolean goToRandomLocation(){
		
		// Seeded with the clock, so two calls in the same millisecond pick the same node. An empty
		// name list makes nextInt throw IllegalArgumentException.
		Random rand=new Random(System.currentTimeMillis());
		int locNum = locNames.size();

		String randLoc=locNames.get(rand.nextInt(locNum));
		Waypoint wp=new Waypoint(randLoc);
		
		// planRoute always returns a route; moveAlongRoute returns false when no leg was found.
		Route rt=planRoute(new LinkedList<Waypoint>(Arrays.asList(wp)),true);
		return moveAlongRoute(rt);
	}
	
    /**
     * Sends an emergency agent to move to a locationName.
	 * @param loc Location name corresponding to a position
	 * @return True if the movement along route started
     */
	public boolean goToLocation(String loc){

		Waypoint locWay=new Waypoint(loc);
		Route rt=planRoute(new LinkedList<Waypoint>(Arrays.asList(locWay)),true);
		
		return moveAlongRoute(rt);
	}
	
    /**
     * Sends an agent to move to startLoc and then on to endLoc.
     */
	public boolean driveThroughRoad(String startLoc, String endLoc){
	
		Waypoint wp1 = new Waypoint(startLoc);
		Waypoint wp2 = new Waypoint(endLoc);
		// Only the leg to startLoc is planned. endLoc is appended as a direct target and is not
		// counted in the route info.
		Route rt=planRoute(new LinkedList<Waypoint>(Arrays.asList(wp1)),true);
		rt.getWaypoints().add(wp2);
						  			
		return moveAlongRoute(rt);
	}	

	/**
	 * Stops an emergency agent movement.
	 */
	public void stopMovement(){
		// The waypoints are dropped, so the STOPPED report does not drive on to them.
		waypoints.clear();
		controlStop();
	}
	
	/**
	 * Stops the movement and drops all remaining waypoints.
	 */
	public void cancelMovement(){
		// Stop before clearing. A later STOPPED report then finds no waypoints and returns early.
		stopMovement();
		waypoints.clear();
	}

	/**
	 * Plans a route through the given waypoints without moving.
	 * @return The route, or null if it has no waypoints
	 */
	public Route getRoute(List<Waypoint> wpList, boolean byPrice){
		Route route = planRoute(wpList, byPrice);
		// An empty route means no leg could be planned.
		if (route != null && route.getWaypoints().size() != 0)
			return route;
		return null;
	}
	
    /**
     * Appends the waypoints of the route to the planned waypoints
     * and sends the vehicle towards the first of them.
     * @param route Route to be traversed 
     * @return True if the movement started
     */	
	protected boolean moveAlongRoute(Route route){
		
		if(route != null && route.getWaypoints().size() != 0){

			// With nothing queued the current node goes first, so the first move-to targets where
			// the vehicle stands. Its STOPPED reply pops it and starts the real route. Waypoints
			// already queued stay ahead of the new ones.
			Waypoint actWay = new Waypoint(actualLoc);

			if (waypoints.size() == 0)
				waypoints.add(actWay);
			waypoints.addAll(route.getWaypoints());
			move();
			return true;			
		}

		return false;		
	}
	
	/**
	 * Computes a route through the given waypoints using
	 * optimal path finding by price or time.
	 * @param wpList Waypoints to be traversed 
     * @param byPrice Determines whether path should be computed by price or time
	 */
	protected Route planRoute(List<Waypoint> wpList,boolean byPrice){
		
		Route route = new Route();
		String startPoint;
		// A new plan starts from the last queued waypoint, so appended routes chain onto the
		// existing plan.
		if (waypoints.size() == 0)
			startPoint = new String(actualLoc);
		else
			startPoint = new String(waypoints.getLast().getLocationName());

		double taskTime = 0;
		double taskPrice = 0;
		for(Waypoint wp : wpList){

			Route oneRoute;
			//compute route by price
			if(byPrice)
				oneRoute = pathfinding.planRoute(startPoint, wp.getLocationName(), 0, 1);
			else
				oneRoute = pathfinding.planRoute(startPoint, wp.getLocationName(), 1, 0);
				
				// An unreachable waypoint is skipped. The next leg is then planned from the last
				// point that was reached; the route then costs infinitely much, so it is no bid.
				if (oneRoute == null){
					taskTime = taskPrice = Double.POSITIVE_INFINITY;
					continue;
				}			
				taskTime = taskTime + oneRoute.getRouteInfo().routeTime;
				taskPrice = taskPrice + oneRoute.getRouteInfo().routePrice;
				startPoint = wp.getLocationName();
				
				// The leg's waypoints already end with wp.
				route.addWaypoints(oneRoute.getWaypoints());

		}
		// The totals cover only the legs that were found.
		route.setRouteInfo(new RouteInfo(taskTime, taskPrice));		
		return route;
	}
	
	protected String headingTo;
	
	/**
	 * Sends an emergency agent to its next position in the planned route
	 * by submitting a movement topic to the GIS Service.
	 */
	protected void move() {

		// headingTo is null whenever no waypoint is left.
		if (!isOnRoute()) {
			headingTo = null;
			return;
		}

		Waypoint wp=waypoints.getFirst();		
		
		String waypointName = wp.getLocationName();
		
		headingTo = waypointName;		
		controlMoveTo(waypointName);
	}
	
	protected void controlMoveTo(String waypointName){
		owner.gisShell.submitTopic(
			    "ENTITY_CONTROL", 
			    waypointName, 
			    "CONTROL_MOVE_TO");		
		
	}

	protected void controlStop(){
		owner.gisShell.submitTopicToServer(
			    "ENTITY_CONTROL", 
			    null, 
			    "CONTROL_STOP");
	}
	
	
}
