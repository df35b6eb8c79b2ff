package across.agents.emergency.repair;

import across.agents.driver.data.Route;
import across.agents.emergency.centre.AcrossActivity;
import across.agents.emergency.centre.EmergencyAgent;
import across.agents.terrorists.driver.TerroristDriverAgent;
import across.data.Waypoint;
import across.data.simulation.EffectOnSimulationObject;
import across.data.simulation.SimulationObjectDescription;

import lormero.container.agent.CMAgent;
import lormero.container.sysservice.directory.DirectoryException;
import lormero.container.sysservice.directory.DirectoryListener;
import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.container.sysservice.directory.DirectoryService;
import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;

import cyvobex.protocol.request.RequestParticipantTask;
import cyvobex.simulation.global.ClientServerTopicConstants;
import cyvobex.simulation.ontology.entity.EntityDescriptor;
import cyvobex.simulation.protocol.cnp.CNPParticipantTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 *  <table>
 *  <tr><th>Protocols:<td>Contract-Net Protocol<br/>Request Protocol
 *		 <tr><th>Topics:<td>ENTITY CONNECTION<br/>ENTITY_CONTROL<br/>SENSORY_DATA
 *		 <tr><th>Others:<td>Directory Service
 *		 </table>
 */

public class RepairVehicleAgent extends CMAgent implements GISTopicListener,ClientServerTopicConstants,DirectoryListener
{
	/**
	 * The type name under which this agent registers with the Directory service.
	 */
	public static final String TYPE = "Repair";
	
	
	/**
	 * Actual simulation time period
	 */
	protected int simulationTimePeriod=50;

	/**
	 * Actual consumption of the engine 
	 */
	protected double consumption;
	
	/**
	 * Actual velocity of the unit per 1 hour in simulation coordinates 
	 */
	protected double velocity;

   
	
	/**
	 * Effect which can this vehicle currently have.
	 */
	protected EffectOnSimulationObject myEffect;
	
	/**
	 * Speed of the effect (i.e. repairing)
	 */
	protected int effectSpeed;
	
	
	/**
	 * Shell of GIS Client
	 */
	protected GISClientService.Shell gisShell;
	
	/**
	 * Shell of Directory service 
	 */
	protected DirectoryService.Shell dirShell;
	
	/**
	 * Class handling movement of this entity
	 */
	protected RepairVehicleMovement myMovement= new RepairVehicleMovement(this);
	
	/**
	 * Created at field initialisation with a reference to this agent, so it exists before init
	 * runs.
	 */
	protected RepairVehicleActivityHandler myActivityHandler = new RepairVehicleActivityHandler(this);

	/**
	 * Subsystem handling Sensors associated with this entity
	 */
	protected RepairVehicleSensors mySensors= new RepairVehicleSensors(this);

	
	/**
	 * Whether the vehicle is preassigned an activity.
	 */
	protected boolean onMission=false;

	/**
	 * List of addresses of the emergency centre agents. Accidents in sight are reported to them.  
	 */
	protected List<Address> emergencyAgents = new ArrayList<Address>();

	/**
	 * Agent initialization - registration with GIS and related services, Get the GIS and Directory client
     * Subscribe other topics to the GIS service
     * Register to the Directory service
     * Setup the idle task
	 *
     * @param ai agent info
     * @param initState state object
	 * @see lormero.container.agent.CMAgent#init(lormero.ontology.AgentInfo, int)
	 */
	public void init(AgentInfo ai, int initState) 
	{

		 //get the GIS client
		gisShell=(GISClientService.Shell) getContainer().getServiceManager().
              getService(this, "gis/client");

        // get the Directory client
        dirShell=(DirectoryService.Shell) getContainer().getServiceManager().
              getService(this, "container/directory");

        // Topics are subscribed only when both shells were found.
        if (gisShell == null || dirShell == null)
		{
			logSevere("Unable to locate GIS or Directory Service!");
			stop();
			return;
		}
		else
		{
			//subscribe to configuration and movement topics from gis service
			gisShell.subscribeTopic("ENTITY_CONNECTION",this);
			gisShell.subscribeTopic("ENTITY_CONTROL",this);
			gisShell.subscribeTopic("SIMULATION_TIME_UPDATE_1_SECOND",this);
			gisShell.subscribeTopic("SENSORY_DATA",this);
		}

		//register with directory service
		try {
			dirShell.register(this, new LinkedList(Arrays.asList(new String[]{TYPE})));
		} catch (DirectoryException e) {
			e.printStackTrace();
		}
		//subscribe to communication contacts
		dirShell.subscribe(this,EmergencyAgent.TYPE);

		//setup the idle task
		setIdleTask(new RepairVehicleIdleTask(this));
	}

	/**
	 * Task handing messages arriving to this entity.
	 */
	public class RepairVehicleIdleTask extends Task implements MessageConstants
	{
		/**
		 * Constructor
		 * @param cu owning conversation unit
		 */
		public RepairVehicleIdleTask(ConversationUnit cu)
		{
			super(cu);
		}
		
		/**
		 * Handles the incoming messages (activity requests).
		 *  @param mes message recieved
		 */
		public void handleIncomingMessage(Message mes)
		{
			// The performative is tested before the protocol, so any REQUEST goes to the
			// content-based branch. Content that is neither an AcrossActivity nor a String is
			// ignored.
			if (mes.getPerformative().equalsIgnoreCase("REQUEST"))
			{
				//the content decides which kind of request this is
				Object content=mes.getContent();
				
				if (content instanceof AcrossActivity) {
					newActivityRequestObtained(mes);
				}
				else if (content instanceof String) {
					// request to free this entity
					freeDriverRequestObtained(mes);
				}
			}
			else if(mes.getProtocol().equalsIgnoreCase("CONTRACT-NET"))
			{
				// Every other contract-net message starts a new participant task.
				cnpForAccidentHandlingObtained(mes);
			}
		}
	}


	/**
	 * The proposal is the price of a route to the location named in the message. A vehicle already
	 * on a mission answers with a null proposal.
	 */
	private void cnpForAccidentHandlingObtained(final Message mes) {
		//will respond immediatly
		new CNPParticipantTask(this, 1000, mes)
		{
			protected void prepareProposal()
			{
				if(!onMission)
				{
					
					String location = (String)mes.getContent();
					// The CFP names the accident as "object@start<->end"; the bid is for its start node.
					if (location.indexOf("@") != -1)
						location = location.substring(location.indexOf("@") + 1, location.indexOf("<->"));
					//create the waypoint
					Waypoint locWay = new Waypoint(location);
					
					//create list of destinations
					List<Waypoint> wayList = new ArrayList<Waypoint>();
					wayList.add(locWay);
					
					//plan route
					Route r = myMovement.planRoute(wayList, true);
					
					//create proposal and send it
					Double routePrice = r.getRouteInfo().routePrice;
					sendProposal(routePrice);
				}
				else
				{
					sendProposal(null);
				}
			}
			
			protected void proposalAccepted(Message acceptMessage)
			{
				//set onMission attribute to true
				displayVisioAction((byte) 82);
				// The vehicle is marked busy and its current movement is cancelled, so it is free
				// for the activities that arrive later as separate REQUEST messages.
				onMission = true;
				myMovement.cancelMovement();
				// The contract is finished here; the assigned work comes through
				// newActivityRequestObtained.
				this.cancelTask();
			}
			
			protected void proposalRefused(Message refuseMessage)
			{
				this.cancelTask();
			}
			
			protected void timeout()
			{
				
			}
		};
	}

	private void freeDriverRequestObtained(Message mes) {
		displayVisioAction((byte) 72);
		new RequestParticipantTask(this,mes) {
			
			protected void processRequest(Message requestMessage) {
				String what= (String)requestMessage.getContent();
				// Only CANCEL_DRIVER_SCHEDULE changes state; other strings are accepted without
				// effect.
				if (what.equalsIgnoreCase("CANCEL_DRIVER_SCHEDULE")) {
					onMission=false;
					myMovement.cancelMovement();
					//empty visio box with text
					displayNameInVisio();
				}
			}
		};
		
	}

	private void newActivityRequestObtained(Message mes) {
		displayVisioAction((byte) 73);
		new RepairRequestParticipantTask(this,mes) 
		{
			protected void processRequest(Message requestMessage) 
			{
				AcrossActivity act= (AcrossActivity) requestMessage.getContent();
				// The task itself is handed to the handler, which answers the request only when
				// the activity's end condition is met.
				myActivityHandler.handleActivity(act,this);
				displayActivityInVisio(act);
			}
		};
		
	}
	
	/**
	 *  Process incoming topic
	 *  <ul>
	 *  <li>ENTITY_CONNECTION -> {@link #handleConfiguration(EntityDescriptor) handleConfiguration}
	 *  <li>ENTITY_CONTROL -> {@link RepairVehicleMovement#handleMovementTopic(Object,String) RepairVehicleMovement.handleMovementTopic()}
	 *  <li>SIMULATION_TIME_UPDATE_1_SECOND -> checks the running activity, or, if idle, lets a police vehicle
	 *  	go to a random location
	 *  <li>SENSORY_DATA -> processes sensor data, reports accidents in sight and lets an idle police vehicle
	 *  	destroy a terrorist in sight
	 *  </ul>
	 * @param topic topic name
	 * @param evt event
	 * @param reason reason for this event
	 */
	public void handleTopic(String topic, Object evt, String reason)
	{
		if (topic.equalsIgnoreCase("ENTITY_CONNECTION"))
		{
			if (evt instanceof EntityDescriptor)
				handleConfiguration((EntityDescriptor)evt);
		}
		else if(topic.equalsIgnoreCase("ENTITY_CONTROL"))
		{
			// handles topics for movement of this entity
			myMovement.handleMovementTopic(evt,reason);
		}
		else if(topic.equalsIgnoreCase("SIMULATION_TIME_UPDATE_1_SECOND")) {
			// The activity is checked once per simulated second while on a mission or moving. Idle
			// police vehicles roam to random locations instead.
			if (onMission || myMovement.isOnRoute()) {
				//running an activity
				myActivityHandler.run();
			}
			else {
				//want to go somewhere else if i am not doing anything
				if (amICop()) {
					myMovement.goToRandomLocation();	
				}
			}
		}
		else if(topic.equalsIgnoreCase("SENSORY_DATA"))
		{
			//first process activities
			myActivityHandler.run();
			
			// handles topics for sensors in vehicles
			mySensors.processSensorTopic(evt);
			
			//report accidednts in sight to the emergency centre
			List<String> accidentsInSight=mySensors.getObjectsInSight();
			// Runs on every sensory update, so each object in sight is reported again to every
			// known centre each time.
			if (accidentsInSight.size()>0) {
				reportAccidents(accidentsInSight);
			}
			if (!onMission && amICop()) {
				if (mySensors.isEntityTypeInSight("TERRORIST_DRIVER_ENTITY_TYPE")) {
					List<String> terroristsInSight=new ArrayList<String>(mySensors.getEntitiesOfTypeInSight("TERRORIST_DRIVER_ENTITY_TYPE"));
					Random r=new Random(System.currentTimeMillis());
					// nextInt(100) returns 0 to 99, so this test always passes.
					if (r.nextInt(100)<100) {

						//kill the first terrorist in sight
						for (String name:terroristsInSight) {
							// The entity named exactly "Terrorist" is skipped. At most one other
							// terrorist is removed per sensory update.
							if (!name.equals(TerroristDriverAgent.SPAWNER_NAME)) {
								destroyEntity(name);
								break;
							}
						}
					} 
				}
			}
		}
	}

	private boolean amICop() {
		// Police vehicles are recognised only by "police-team" appearing in the agent name.
		if (this.getName().indexOf("police-team")!=-1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Sends descriptions of the given objects to all known emergency centre agents
	 * @param listOfAccidents ids of the objects in sight
	 */
	protected void reportAccidents(List<String> listOfAccidents) {
		
		// One INFORM is sent per centre and per object. Objects without a description are skipped,
		// and a failed send is printed while the loop moves on to the next one.
		for (Address adr:emergencyAgents) {
			for (String objId:listOfAccidents) {
				SimulationObjectDescription sod=mySensors.getObjectsDescription(objId);
				if (sod != null) {
					Message mes=Message.newInstance();
					mes.setPerformative("INFORM");
					mes.setContent(sod);
					mes.setReceiver(adr);
					mes.setSender(this.getAddress());
					try {
						this.sendMessage(mes);
					} catch (InvisibleContainerException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	/**
     * <ul>
     * <li>Gets parameters {@link #consumption}, {@link #velocity}, {@link #effectSpeed} and {@link #myEffect}</li> 
     * <li>Calls handleConfiguration() in subsystems</li>
     * </ul>
     * @param ed Entity descriptor
     */
	public void handleConfiguration(EntityDescriptor ed)
	{
		//get consumption from submitted configuration info
		consumption=Double.parseDouble(ed.confParamsString.get("VEHICLE_CONSUMPTION"));
		//get velocity from submitted configuration info
		velocity=Double.parseDouble(ed.confParamsString.get("VEHICLE_VELOCITY"));
		//get effect speed from submitted configuration info
		effectSpeed=Integer.parseInt(ed.confParamsString.get("VEHICLE_EFFECT_SPEED"));
		//get my effect
		myEffect=(EffectOnSimulationObject)ed.confObjects.get("VEHICLE_EFFECT");

		//let other subsystems to process this configuration info
		myMovement.handleConfiguration(ed,velocity,consumption);
		// The parameters are parsed above and passed in. A missing or malformed value throws
		// during that parsing, before either subsystem is configured.
		mySensors.handleConfiguration(ed);
		
		//send info on visio
		displayNameInVisio();
	}
	
	
	/**
	 * Send info to Visio client
	 */
	protected void displayNameInVisio() 
	{
		String visioInfo= "<b>"+this.getName();
		gisShell.submitTopicToServer("VISIO_INFO", visioInfo);
	}
	
	
	/**
	 * Send info to Visio client
	 */
	protected void displayActivityInVisio(AcrossActivity aa)
	{
		// A null activity shows only the name.
		if (aa == null) {
			displayNameInVisio();
		}
		else {
			String visioInfo = "<b>"+this.getName()+" <c00FF00>"+aa;
			gisShell.submitTopicToServer("VISIO_INFO", visioInfo);
		}
	}
	
	/**
	 * Sends info about a new visio action to GISclient
	 * @param aicon action to be displayed
	 */
	protected void displayVisioAction(byte aicon)
	{
		// The icon code is sent as a decimal string, with this agent's address as the reason, so
		// the action is shown at this vehicle.
		gisShell.submitTopicToServer(
				"VISIO_ACTION",
				""+aicon, this.getAddress().toString());
	}

	/**
	 * Handle de-register topic about other agents from Directory service => ignore
	 * @param containerName container name
	 * @param records registered agents 
	 * @param matchingFilter matching filter
	 */
	public void handleDeregister(String containerName, DirectoryRecord[] records,
			String matchingFilter) {
		
	}

	/**
	 * Handle invisible topic about other agents from Directory service => ignore
	 * @param containerName container name
	 * @param records registered agents 
	 * @param matchingFilter matching filter
	 */
	public void handleInvisible(String containerName, DirectoryRecord[] records,
			String matchingFilter) {
		
	}

	/**
	 * Handle new register from Directory service => ignore
	 * @param containerName container name
	 * @param records registered agents 
	 * @param matchingFilter matching filter
	 */
	public void handleNewRegister(String containerName, DirectoryRecord[] records,
			String matchingFilter) {
		
	}

	/**
	 * Handles visible topic about other agents - adds emergency centre agents to the list of
	 * agents to which accidents are reported
	 * @param containerName container name
	 * @param records Registered records
	 * @param matchingFilter matching filter
	 */
	public void handleVisible(String containerName, DirectoryRecord[] records,
			String matchingFilter) {
		// Only records matching EmergencyCentre are kept. Addresses are appended without a
		// duplicate check, so a centre reported visible twice receives every report twice.
		if (matchingFilter.equals(EmergencyAgent.TYPE)) {
			for (int i = 0; i < records.length; i++)
			{
				emergencyAgents.add(records[i].address);
			}
		}
	}

	
	
	/**
	 * Removes the given agent from the simulation
	 */
	public void destroyEntity(String contName)
	{
			// The destroy icon is shown at this vehicle, while the removal request names the
			// target agent.
			displayVisioAction((byte) 52);
			//send death info to GIS server
			gisShell.submitTopicToServer("TOPIC_AGENT",contName,"REMOVE_AGENT");
	}
}
