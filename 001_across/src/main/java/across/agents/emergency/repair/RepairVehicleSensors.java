package across.agents.emergency.repair;

import across.data.simulation.SimulationObjectDescription;

import lormero.ontology.LormeroParam;
import lormero.service.gis.client.GISTopicListener;

import cyvobex.simulation.ontology.Sensor;
import cyvobex.simulation.ontology.SensorDescription;
import cyvobex.simulation.ontology.SensoryData;
import cyvobex.simulation.ontology.SensoryDataRecord;
import cyvobex.simulation.ontology.entity.EntityDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the current field of view of the vehicle, built from sensor topics and object
 * descriptions.
 */
public class RepairVehicleSensors implements GISTopicListener{

	/**
	 * Repair vehicle agent, the owner of this sensor component.
	 */
	protected RepairVehicleAgent owner;
			
	protected SensoryData currentSensoryData;		

	/**
	 * Stores the entities in the agent field of view during a time frame
	 */
	protected Map<String,SensoryDataRecord> entitiesInSight = new HashMap<String,SensoryDataRecord>();
	
	/**
	 * Entity type to container names. A type's set stays in the map, possibly empty, after its
	 * entities leave sight.
	 */
	protected Map<String,Set<String>> entitiesInSightByType = new HashMap<String,Set<String>>();

	/**
	 * Object name to description. The value is null until a description has arrived.
	 */
	protected Map<String, SimulationObjectDescription> objectsInSight = new HashMap<String,SimulationObjectDescription>();

	/**
	 * Instantiates the sensors for an agent.
	 * @param owner Repair vehicle agent to be controlled
	 */		
	public RepairVehicleSensors(RepairVehicleAgent owner) {
		this.owner=owner;
	}
	
	/**
	 * Invoked by the simulator's agent as a driver for population of the 
	 * sensory data of agents (changes message from simulator to set of fields)
	 * @param content ontology.SensoryData agent-specific sensory data
	 */	
    public void processSensorTopic(Object content){
        currentSensoryData=(SensoryData)content;
        parseSensoryData(currentSensoryData);
    }

    public void handleConfiguration(EntityDescriptor ed){
        // Register a spherical sensor with the configured range
        // and subscribe to simulation object descriptions
        SensorDescription sd=new SensorDescription();
		// A missing DRIVER_SENSOR_RANGE makes the unboxing throw NullPointerException.
		double range= ed.typeDescriptor.userParamsDouble.get("DRIVER_SENSOR_RANGE").doubleValue();
		
		
		LormeroParam rangeParam = new LormeroParam();        
		rangeParam.setValue(Double.toString(range));
		
		sd.setSensorType("spherical");
		sd.getLormeroParam().add(rangeParam);
					
		owner.gisShell.submitTopicToServer("REGISTER_SENSOR", sd);		
		
		// Needed so handleTopic receives the requested object descriptions.
		owner.gisShell.subscribeTopic("TOPIC_SIMULATION_OBJECT", this);
    }	
	
	/**
	 * Checks that another entity is in the agent's field of view.
	 * @param entId Entity identification number, entity's container name effectively.
	 * @return True if an entity with the specified entId is visible to the agent
	 */		
	public boolean isEntityInSight(String entId){
		return entitiesInSight.containsKey(entId);
	}	

	/**
	 * Checks whether a simulation object is seen by the agent.
	 * @param objId Object identification, its container name
	 * @return True if the object is in sight
	 */
	public boolean isObjectInSight(String objId){		
		return objectsInSight.containsKey(objId);
	}
	
	/**
	 * Checks whether an entity of specified type is seen by the agent.
	 * @param entType Entity type.
	 * @return True if there is at least one entity of the specified type
	 */		
	public boolean isEntityTypeInSight(String entType){
		Set<String> ent=entitiesInSightByType.get(entType);
		if(ent==null || ent.size()==0)
			return false;
		return true;
	}
	
	/**
	 * Returns a copy, so changes by the caller do not touch the map.
	 */
	public List<String> getObjectsInSight(){		
		return new ArrayList<String>(objectsInSight.keySet());
	}	
	
	/**
	 * Gets all the entities in sight in a given time instant of the specified type
	 * @param entType Entity type.
	 * @return Set of container names of entities of the specified type
	 */	
	public Set<String> getEntitiesOfTypeInSight(String entType){
		Set<String> entInSigh=entitiesInSightByType.get(entType);
		if(entInSigh==null)
			return new HashSet<String>();
		// Returns the live set, which the next sensory update changes. An unknown type gets a new
		// empty set on each call.
		return entInSigh;
	}
	
	/**
	 * Returns the sensory data record of one entity in sight.
	 * @param entId Entity identification number, entity's container name effectively.
	 * @return SensoryDataRecord containing the sensor data record for the entity, or null if not in sight
	 */		
	public SensoryDataRecord getSDROfEntity(String entId){
		if(!isEntityInSight(entId))
			return null;
		return entitiesInSight.get(entId);
	}
	
	public SimulationObjectDescription getObjectsDescription(String objId){
		if(!isObjectInSight(objId))
			return null;
		// This can be null while the object is in sight, before its description has arrived.
		return objectsInSight.get(objId);
	}	
	
	@Override
	public void handleTopic(String topic, Object content, String reason) {
		if (topic.equalsIgnoreCase("TOPIC_SIMULATION_OBJECT")) {
			SimulationObjectDescription sod = (SimulationObjectDescription) content;
			// A description is kept only for an object still in sight; one that left is not put back.
			if (objectsInSight.containsKey(sod.getName()))
				objectsInSight.put(sod.getName(), sod);
		}
	}

	@Override
	public void addEvent(Runnable e) {
		// Listener events run through the owner's event queue.
		this.owner.addEvent(e);
	}	
	
	/**
	 * Parses the input sensory data and arranges it to local data structure.
	 * @param sd Sensory data containing information about the entities in the vicinity
	 */	
	protected void parseSensoryData(SensoryData sd){				
		// Names seen in this frame. Records of entities still in sight are replaced by the new
		// ones.
		List<String> currentEntities=new LinkedList<String>();
		/** Goes through all the entities and puts them to the local 
		 * collections structured by type */

		for(Sensor sen:sd.sensor){
			if(sen.sensoryDataRecord.size()>0)
				for(SensoryDataRecord sdr : sen.sensoryDataRecord){
					currentEntities.add(sdr.targetContainerName);
					
					//This one is overwritten in the case of a receding entity					
					entitiesInSight.put(sdr.targetContainerName, sdr);
					Set<String> entitiesOfOneType=entitiesInSightByType.get(sdr.targetEntityType);
					if(entitiesOfOneType==null){
						entitiesOfOneType=new HashSet<String>();
						entitiesInSightByType.put(sdr.targetEntityType,entitiesOfOneType);
					}
					
					entitiesOfOneType.add(sdr.targetContainerName);
					
					if (sdr.targetEntityType.equalsIgnoreCase("SIMULATION_OBJECT_TYPE")) {
						String objId = sdr.targetContainerName;
						// The null placeholder marks the object as in sight without overwriting a
						// description already received.
						if (!objectsInSight.containsKey(objId)) {
							objectsInSight.put(objId, null);
						}
						// A description is requested on every frame the object is seen.
						askForObjectDescription(objId);
					}					
				}
		}
		// Must run after all sensors are parsed, or entities seen by a later sensor would be
		// dropped.
		removeEntitiesOutOfSight(currentEntities);
	}	
	
	/**
	 * Removes entities outside the field of view of the agent after the sensory data are parsed.
	 * @param currentEntities Set of entity names which are now in the field of view
	 */	
	protected void removeEntitiesOutOfSight(List<String> currentEntities){

		String entId;
		SensoryDataRecord sdr;
		
		Iterator<Map.Entry<String, SensoryDataRecord>> iter = entitiesInSight.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry<String, SensoryDataRecord> element = iter.next();
			entId=element.getKey();		
			sdr=element.getValue();
			// contains on a LinkedList is linear, so this pass costs entities in sight times
			// entities seen.
			if(!currentEntities.contains(entId)) 
			{
				this.entitiesInSightByType.get(sdr.targetEntityType).remove(entId);																	
				
				// An object is dropped together with the entity of the same name.
				this.objectsInSight.remove(entId);				
				
				iter.remove(); // avoids a ConcurrentModificationException
			}
		}
	}
	
	
    protected void askForObjectDescription(String objId) {
        owner.gisShell.submitTopicToServer("TOPIC_SIMULATION_OBJECT", objId, "SIMULATION_OBJECT_DESCRIPTION");
    }

}
