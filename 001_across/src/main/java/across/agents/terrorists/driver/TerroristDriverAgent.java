package across.agents.terrorists.driver;

import across.data.AcrossMapNodes;
import across.simulation.constants.AcrossControlConstants;
import across.simulation.constants.AcrossDataConstants;
import across.simulation.constants.AcrossTopicConstants;

import lormero.container.agent.Agent;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;

import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.entity.EntityDescriptor;

import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Terrorist driver (entity type TERRORIST_DRIVER_ENTITY_TYPE): it drives from one random map node
 * to the next until a police vehicle has it removed (REMOVE_AGENT), which ends its container. The
 * scenario's entity named "Terrorist" is the one police leave alone: every SPAWN_PERIOD simulated
 * seconds, up to MAX_SPAWNED times, it asks the scenario player (CREATE_AGENT) for a new terrorist
 * driver starting where it stands.
 */
public class TerroristDriverAgent extends Agent implements GISTopicListener, AcrossControlConstants {

    public static final String SPAWNER_NAME = "Terrorist";
    public static final int SPAWN_PERIOD = 30;
    public static final int MAX_SPAWNED = 5;

    protected GISClientService.Shell gisShell;
    protected EntityDescriptor descriptor;
    protected String location;
    protected int seconds;
    protected int spawned;
    protected Random random = new Random();

    public void init(AgentInfo ai, int initState) {
        gisShell = (GISClientService.Shell) getContainer().getServiceManager().getService(this, "gis/client");
        if (gisShell == null) {
            logSevere("Unable to locate GIS!");
            stop();
            return;
        }
        gisShell.subscribeTopic("ENTITY_CONNECTION", this);
        gisShell.subscribeTopic("ENTITY_CONTROL", this);
        gisShell.subscribeTopic("SIMULATION_TIME_UPDATE_1_SECOND", this);
    }

    protected void handleIncomingMessage(Message m) {
        m.release();
    }

    public void handleTopic(String topic, Object content, String reason) {
        if (topic.equals("ENTITY_CONNECTION") && content instanceof EntityDescriptor) {
            descriptor = (EntityDescriptor) content;
            location = descriptor.confParamsString.get(AcrossDataConstants.ENTITY_START_NODE);
        } else if (topic.equals("ENTITY_CONTROL") && descriptor != null) {
            if (RESPONSE_STOPPED.equals(reason) && content instanceof String) {
                location = (String) content;
            }
            if (RESPONSE_STOPPED.equals(reason) || RESPONSE_BAD_NODE.equals(reason) || RESPONSE_FAILURE.equals(reason)) {
                driveOn();
            }
        } else if (topic.equals("SIMULATION_TIME_UPDATE_1_SECOND") && descriptor != null && seconds++ == 0) {
            // The first drive waits for the first tick, when the simulator knows the entity.
            driveOn();
        } else if (topic.equals("SIMULATION_TIME_UPDATE_1_SECOND") && descriptor != null && getName().equals(SPAWNER_NAME)
                && spawned < MAX_SPAWNED && seconds % SPAWN_PERIOD == 0) {
            spawned++;
            EntityRecord er = new EntityRecord();
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(descriptor.confParamsString);
            params.put(AcrossDataConstants.ENTITY_START_NODE, location);
            er.entityDescriptor = new EntityDescriptor(0, descriptor.typeDescriptor, params,
                    descriptor.confParamsDouble, descriptor.confParamsInteger, descriptor.confParamsBoolean,
                    descriptor.confParamsLong, descriptor.confFiles, descriptor.confObjects);
            gisShell.submitTopicToServer(AcrossTopicConstants.TOPIC_AGENT, er, CREATE_AGENT);
        }
    }

    /** Drives to a random map node. */
    protected void driveOn() {
        AcrossMapNodes nodes = (AcrossMapNodes) descriptor.typeDescriptor.userObjects.get(AcrossDataConstants.MAP_NODES);
        String next = nodes.getNode().get(random.nextInt(nodes.getNode().size())).getName();
        gisShell.submitTopicToServer("ENTITY_CONTROL", next, MOVE_TO);
    }
}
