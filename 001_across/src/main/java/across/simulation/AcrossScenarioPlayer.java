/*
 * Brings scenario entities into the running simulation through the ScenarioControl given to
 * setScenarioControl. Configured simulation objects are spawned when the scenario starts. Further
 * objects, agent creations and agent removals arrive later as GIS topic messages, and each
 * listener passes its event Runnables to the owner agent. Every created entity takes the next slot
 * index from one shared counter. setScenarioControl must run before any spawn or removal, since
 * all of them call through scenarioControl.
 */
package across.simulation;

import across.data.simulation.SimulationObject;
import across.data.simulation.SimulationObjectDescription;
import across.data.simulation.SimulationObjectsConfiguration;
import across.simulation.constants.AcrossControlConstants;
import across.simulation.constants.AcrossDataConstants;
import across.simulation.constants.AcrossEntityConstants;
import across.simulation.constants.AcrossTopicConstants;
import across.simulation.constants.AcrossVisioConstants;

import lormero.container.transport.Address;
import lormero.ontology.ContainerStartup;
import lormero.service.gis.server.GISTopicServerListenerWithoutLogin;

import cyvobex.simulation.entitymanager.ScenarioControl;
import cyvobex.simulation.entitymanager.ScenarioPlayer;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.Configuration;
import cyvobex.simulation.ontology.entity.EntityDescriptor;
import cyvobex.simulation.ontology.entity.EntityTypeDescriptor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Player of simulation objects
 */
public class AcrossScenarioPlayer implements ScenarioPlayer {

	/**
	 * scenario control
	 */
	private ScenarioControl scenarioControl;
	
	/**
	 * simulation objects configuration
	 */
	private SimulationObjectsConfiguration objConf;
	
	/**
	 * slot array index assigned to the next created entity
	 */
	private int indexToSlotArray = 0;

	/**
	 * list of EntityRecord of simulation objects
	 */
	private List<EntityRecord> obstacleList = new ArrayList<EntityRecord>();

	/**
	 * configuration of simulation
	 */
	private Configuration configuration;
	
	/**
	 * list of removed entities
	 */
	private List<String> removedEntities = new LinkedList<String>();

	public void configurationUpdated(Configuration newConfiguration,
			HashMap<String, String> paramsString,
			HashMap<String, Double> paramsDouble,
			HashMap<String, Integer> paramsInteger,
			HashMap<String, Boolean> paramsBoolean,
			HashMap<String, Long> paramsLong,
			HashMap<String, InputStream> files,
			HashMap<String, Object> objects) {

		// The cast throws ClassCastException if another type is stored under this key; a missing
		// key leaves objConf null, so startScenario spawns nothing.
		objConf = (SimulationObjectsConfiguration)objects.get(AcrossDataConstants.SIMULATION_OBJECTS_CONFIGURATION);
		
		configuration = newConfiguration;
	}

	
	public void dispose() {
	}

	
	public void endOfScenario(long endTime) {
	}

	
	public void setScenarioControl(ScenarioControl scenarioControl) {
		this.scenarioControl = scenarioControl;
		
		// Only a reason matching CREATE_SIMULATION_OBJECT, ignoring case, is acted on; other
		// reasons on this topic are ignored.
		scenarioControl.getGISShell().subscribeTopic(AcrossTopicConstants.TOPIC_SIMULATION_OBJECT, new GISTopicServerListenerWithoutLogin() {
			
			public void handleTopic(String topic, Object content,
					String reason, String remoteContainerName,
					Address remoteClientAddress) {

				if (reason.equalsIgnoreCase(AcrossControlConstants.CREATE_SIMULATION_OBJECT)) {
					SimulationObject sobj = (SimulationObject) content;
					spawnSimulationObject(sobj);
				}

			}

			
			public void addEvent(Runnable e) {
				AcrossScenarioPlayer.this.scenarioControl.getOwnerAgent().addEvent(e);
			}
		});
		
		// Content is an EntityRecord for CREATE_AGENT and a container name String for
		// REMOVE_AGENT; any other reason is dropped.
		scenarioControl.getGISShell().subscribeTopic(AcrossTopicConstants.TOPIC_AGENT, new GISTopicServerListenerWithoutLogin() {
			
			public void handleTopic(String topic, Object content,
					String reason, String remoteContainerName,
					Address remoteClientAddress) {

				if (reason.equalsIgnoreCase(AcrossControlConstants.CREATE_AGENT)) {
					EntityRecord er = (EntityRecord) content;
					spawnSimulationAgent(er);
				} else if (reason.equalsIgnoreCase(AcrossControlConstants.REMOVE_AGENT)) {
					removeEntity((String)content);
				}
			}

			
			public void addEvent(Runnable e) {
				AcrossScenarioPlayer.this.scenarioControl.getOwnerAgent().addEvent(e);
			}
		});
	}

	public void simulationTimestampUpdated(long time) {
	}

	public void startReplay(long startTime) {
	}

	public void startScenario(long startTime, boolean fastSimulation) {
		// A null configuration or a null object list spawns nothing; otherwise objects are spawned
		// in list order, each taking the next slot index.
		if (objConf != null) {
			if (objConf.getSimulationObjects() == null) {
				return;
			}

			// go through all configured objects and spawn them
			for (SimulationObject sobj : objConf.getSimulationObjects()) {
				spawnSimulationObject(sobj);
			}
		}
	}	

	/**
	 * Removes the entity through scenario control, at most once per
	 * container name.
	 * 
	 * @param containerName
	 *            entity name
	 */
	protected void removeEntity(String containerName) {
		// The list is both the lock and the record of names already removed, so a repeated
		// REMOVE_AGENT for one name reaches scenarioControl only once; names are never taken out
		// again.
		synchronized(removedEntities) {
			if (!removedEntities.contains(containerName)) {
				removedEntities.add(containerName);
				scenarioControl.removeEntity(containerName);
			}
		}
	}
	
	
	/**
	 * Creates an agent (Entity) based on given EntityRecord and put the
	 * agent into the simulation.
	 * 
	 * @param er
	 *            EntityRecord of entity
	 */
	protected void spawnSimulationAgent(EntityRecord er) {

		// For terrorist drivers the incoming record is rewritten: with the counter at 3, container
		// and agent name become "Terrorist3", the address uses the owner agent's host and port,
		// and platform and type descriptor are copied from the running "Terrorist" entity.
		if (er.entityDescriptor.typeDescriptor.typeName.equals("TERRORIST_DRIVER_ENTITY_TYPE")) {

			EntityRecord terer = scenarioControl.getRunningEntityRecord("Terrorist");

			String name = "Terrorist" + indexToSlotArray;
			er.address = Address.getAgentAddress(scenarioControl.getOwnerAgent().getAddress().getHost(),
					scenarioControl.getOwnerAgent().getAddress().getPort(),
					name, name);
			er.containerName = name;

			// Post-increment: the record takes the current value and the counter, shared with
			// simObjectER, moves on.
			er.indexToSlotArray = indexToSlotArray++;

			er.platform = terer.platform;
			// The type check below reads the type name from this copied descriptor, not from the
			// incoming one.
			er.entityDescriptor.typeDescriptor = terer.entityDescriptor.typeDescriptor;
		}

		String agentMain = null;

		if (er.entityDescriptor.typeDescriptor.typeName.equals("TERRORIST_DRIVER_ENTITY_TYPE")) {
			agentMain = "across.agents.terrorists.driver.TerroristDriverAgent";
		}

		// The startup holds the one agent with no arguments or parameters, plus the GIS client
		// service.
		ContainerStartup cs = new ContainerStartup();

		cs.addAgent(er.containerName, agentMain, new ArrayList<String>(), new LinkedHashMap<String, String>());
		// The agent reaches the simulation through the container's GIS client.
		cs.addService("gis/client", "lormero.service.gis.client.GISClientService", new ArrayList<String>());

		// Creation errors are printed and not rethrown, so the topic handler returns normally.
		try {
			scenarioControl.crateNewEntity(er, cs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Creates simulation object based on given SimulationObject and put it to
	 * simulation.
	 * 
	 * @param so
	 *            SimulationObject to put to simulation
	 */
	protected void spawnSimulationObject(SimulationObject so) {
		// If building or creating fails, the object's name is logged as severe and it is not added
		// to obstacleList, though it has already used a slot index.
		EntityRecord er;
		try {

			er = this.simObjectER(so);

			scenarioControl.crateNewEntity(er, null);

			// In the shown code obstacleList is only ever added to.
			obstacleList.add(er);
		} catch (Exception e) {

			scenarioControl.logSevere("Unable to start object: " + so.getSimulationObjectDescription().getName());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the record for one object: type SIMULATION_OBJECT_TYPE with the object's simulation
	 * class and zero crash range, plus Visio settings that show the object's name and draw it as a
	 * car with a fixed texture. The description goes into confObjects for the entity to read. The
	 * container name is the object's name, so two objects with the same name get the same
	 * container name.
	 */
	private EntityRecord simObjectER(SimulationObject so) {

		EntityDescriptor ed = new EntityDescriptor();

		ed.typeDescriptor = new EntityTypeDescriptor();
		ed.typeDescriptor.simulationClass = so.getSimulationClass();
		ed.typeDescriptor.typeName = AcrossEntityConstants.SIMULATION_OBJECT_TYPE;
		ed.typeDescriptor.crashRange = 0.0;
		// Seen by every sensor in range, like an entity of the ALWAYS_VISIBLE category.
		ed.typeDescriptor.visibilityRange = Double.POSITIVE_INFINITY;

		SimulationObjectDescription sod = so.getSimulationObjectDescription();

		String objName = sod.getName();

		ed.confParamsString = new LinkedHashMap<String, String>();
		ed.confParamsString.put(AcrossVisioConstants.ENTITY_VISIO_NAME, objName);
		ed.confParamsString.put(AcrossVisioConstants.ENTITY_VISIO_OBJECT, "CAR");
		ed.confParamsString.put(AcrossVisioConstants.ENTITY_VISIO_TEXTURE, "TEXTURE_CAR_KABINA_TEXTURE05");

		ed.confObjects = new LinkedHashMap<String, Object>();
		ed.confObjects.put(AcrossDataConstants.SIMULATION_OBJECT_DESCRIPTION, sod);

		EntityRecord er = new EntityRecord();
		er.entityDescriptor = ed;
		er.containerName = objName;
		er.indexToSlotArray = indexToSlotArray++;

		return er;
	}	
}
