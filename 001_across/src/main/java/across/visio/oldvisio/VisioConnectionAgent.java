/*
 * Subscribes an agent on the master container to GIS topics and forwards each topic's content to a
 * Visualizer. init looks up the "gis/master" service shell, subscribes to the visio, batch,
 * configuration and entity topics, then asks the local GIS server for the configuration. The first
 * CONFIGURATION topic creates the visualizer and requests the current entities. handleTopic then
 * picks a visualizer call by comparing the topic name case-insensitively. The shared state is
 * gisShell, conf and visualizer, and every topic other than CONFIGURATION is dropped while
 * visualizer is still null.
 */
package across.visio.oldvisio;

import across.data.Batch;
import across.data.Page;

import lormero.container.agent.Agent;
import lormero.container.transport.Address;
import lormero.ontology.AgentInfo;
import lormero.ontology.CommunicationInfo;
import lormero.ontology.Message;
import lormero.service.gis.server.GISServerService;
import lormero.service.gis.server.GISTopicServerListener;
import lormero.visio3D.ontology.Chart;

import cyvobex.simulation.global.ClientServerTopicConstants;
import cyvobex.simulation.global.EntitiesPositionInfo;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.global.ServerServerTopicConstants;
import cyvobex.simulation.ontology.Configuration;

import java.util.LinkedList;
import java.util.List;

/**
 * VisioConnectionAgent handles the connection to the Visio project.
 * <p/>
 * It has to run on the master container, where the GIS master service is available.
 */

public class VisioConnectionAgent extends Agent implements
        GISTopicServerListener, ClientServerTopicConstants,
        ServerServerTopicConstants {

    /**
     * Topic names that handleTopic compares against with equalsIgnoreCase, so publishers may use
     * any letter case.
     */
    public static final String TOPIC_VISIO_INFO = "VISIO_INFO";

    public static final String TOPIC_PAGE_UPDATE = "PAGE_UPDATE";

    public static final String TOPIC_PAGE_REMOVED = "PAGE_REMOVED";

    public static final String TOPIC_LOAD_STATUS = "LOAD_STATUS";

    public static final String TOPIC_SET_CHART = "SET_CHART";

    public static final String TOPIC_REMOVE_CHART = "REMOVE_CHART";

    public static final String TOPIC_CODE_TRANSFER = "CODE_TRANSFER";

    public static final String TOPIC_VISIO_ACTION = "VISIO_ACTION";

    public static final String TOPIC_VISIO_REL_INFO = "VISIO_REL_INFO";

    public static final String TOPIC_NEW_CONTRACT = "NEW_CONTRACT";

    public static final String TOPIC_HUMAGENT_CONTAINER = "HUMAGENT_CONTAINER";

    public static final String TOPIC_BATCH_LOADED_ON_LOCATION = "BATCH_LOADED_ON_LOCATION";

    public static final String TOPIC_BATCH_UNLOADED_FROM_LOCATION = "BATCH_UNLOADED_FROM_LOCATION";

    public static final String TOPIC_BATCH_LOADED_ON_DRIVER = "BATCH_LOADED_ON_DRIVER";

    public static final String TOPIC_BATCH_UNLOADED_FROM_DRIVER = "BATCH_LOADED_FROM_DRIVER";

    public static final String TOPIC_BATCHES_LEFT_IN_SPACE = "BATCH_LEFT_IN_SPACE";

    /**
     * Action codes for VISIO_ACTION; the content arrives as a decimal string parsed by
     * Byte.parseByte, so "41" yields 41 (ACTION_GOODS_STOLEN) and any code must fit in -128..127.
     */
    public static final byte ACTION_LOAD = 1;

    public static final byte ACTION_UNLOAD = 2;

    public static final byte ACTION_CFP_GOODS = 11;

    public static final byte ACTION_CFP_TRANSPORT = 12;

    public static final byte ACTION_TRANSPORT_START = 21;

    public static final byte ACTION_GOODS_STOLEN = 41;

    public static final byte ACTION_VEHICLE_DESTROYED = 42;

    public static final byte ACTION_GOODS_FRAUDED = 45;

    public static final byte ACTION_STANDIN_CREATED = 51;

    public static final byte ACTION_STANDIN_KILLED = 52;

    public static final byte ACTION_STANDIN_MIG_OUT = 53;

    public static final byte ACTION_STANDIN_MIG_IN = 54;

    public static final byte ACTION_STANDIN_CLONNED = 55;

    public static final byte ACTION_POLL_START = 71;

    public static final byte ACTION_POLL_YES = 72;

    public static final byte ACTION_POLL_NO = 73;

    public static final byte ACTION_POLL_EXPELLED = 74;

    public static final byte ACTION_VEHICLE_STOPPED = 81;

    public static final byte ACTION_CONVOY_STARTED = 82;

    /**
     * Set in init; it stays null when the agent runs outside the master container, and then no
     * topic is ever subscribed.
     */
    GISServerService.Shell gisShell;

    /**
     * Created lazily by handleConfiguration and null until the first configuration arrives;
     * handleTopic uses it as the gate for all other topics.
     */
    private Visualizer visualizer;

    /**
     * Replaced by every CONFIGURATION topic, but only the first one is used to build the
     * visualizer.
     */
    private Configuration conf;


    /**
     * super.init must run first, because the container and logger used below come from the base
     * agent.
     */
    @Override
    public void init(AgentInfo ai, int initState) {
        super.init(ai, initState);
        gisShell = (GISServerService.Shell) getContainer().getServiceManager()
                .getService(this, "gis/master");
        // Without the master GIS service the method logs and returns early, so the agent stays
        // alive but receives nothing.
        if (gisShell != null) {
            gisShell.subscribeTopic(TOPIC_PAGE_UPDATE, this);
            gisShell.subscribeTopic(TOPIC_PAGE_REMOVED, this);
            gisShell.subscribeTopic("COMMUNICATION_INFO", this);
            gisShell.subscribeTopic(TOPIC_VISIO_INFO, this);
            gisShell.subscribeTopic(TOPIC_LOAD_STATUS, this);
            gisShell.subscribeTopic(TOPIC_VISIO_ACTION, this);
            gisShell.subscribeTopic(TOPIC_SET_CHART, this);
            gisShell.subscribeTopic(TOPIC_REMOVE_CHART, this);
            gisShell.subscribeTopic(TOPIC_CODE_TRANSFER, this);
            gisShell.subscribeTopic(TOPIC_HUMAGENT_CONTAINER, this);
            gisShell.subscribeTopic(TOPIC_NEW_CONTRACT, this);
            gisShell.subscribeTopic(TOPIC_BATCH_LOADED_ON_LOCATION, this);
            gisShell.subscribeTopic(TOPIC_BATCH_UNLOADED_FROM_LOCATION, this);
            gisShell.subscribeTopic(TOPIC_BATCH_LOADED_ON_DRIVER, this);
            gisShell.subscribeTopic(TOPIC_BATCH_UNLOADED_FROM_DRIVER, this);
            gisShell.subscribeTopic(TOPIC_BATCHES_LEFT_IN_SPACE, this);
        } else {
            logger.severe("VisioConnectionAgent must be started on the master container !!!");
            return;
        }

        //subscribe for configuration and simulation entity topics
        gisShell.subscribeTopic(TOPIC_CONFIGURATION, this);

        // Entity lifecycle topics from the implemented constant interfaces; all subscriptions are
        // made before the configuration request below, so its CONFIGURATION reply can reach
        // handleTopic.
        gisShell.subscribeTopic(TOPIC_ENTITY_LOGGED, this);
        gisShell.subscribeTopic(TOPIC_ENTITY_LOGOUT, this);
        gisShell.subscribeTopic(TOPIC_POSITION_UPDATE, this);
        gisShell.subscribeTopic(TOPIC_ENTITY_CRASH, this);
        gisShell.subscribeTopic(TOPIC_CURRENT_ENTITIES, this);

        //request the configuration from the local GIS Server
        gisShell
                .sendTopicToLocal(TOPIC_CONFIGURATION_REQUEST, null, getName());


    }


    /**
     * The agent works only through topics; a direct message is logged as severe and gets no reply.
     */
    @Override
    protected void handleIncomingMessage(Message m) {
        logger.severe("Unexpected incoming message: " + m);
    }

    /**
     * Container login and logout notifications are deliberately ignored.
     */
    @Override
    public void handleLoginTopic(String topic, String remoteContainerName,
                                 Address remoteContainerAddress) {
    }

    @Override
    public void handleLogoutTopic(String topic, String remoteContainerName) {
    }

    /**
     * Creates the visualizer once the configuration is known and requests the
     * current entities from the local GIS server.
     */
    private void handleConfiguration() {
        // A CONFIGURATION topic with null content ends up here, and the exception propagates out
        // of handleTopic.
        if (conf == null) {
            logSevere("Null configuration!");
            throw new RuntimeException("Null configuration!");

        }
        // Later configurations update conf but do not rebuild the visualizer or repeat the
        // entities request.
        if (visualizer == null) {
            visualizer = Visualizer.newInstance(this, conf);
            //A request of information from GIS server
            gisShell.sendTopicToLocal(TOPIC_CURRENT_ENTITIES_REQUEST, null, getName());
        }

    }


    /**
     * Branch order matters: each guarded branch that fails its remoteContainerName test falls
     * through to the final warning, so for example a VISIO_ACTION published locally (null
     * container name) is logged as unexpected rather than shown.
     */
    @Override
    public void handleTopic(String topic, Object content, String reason,
                            String remoteContainerName, Address remoteClientAddress) {

        // Until a CONFIGURATION topic has created the visualizer, every other topic is dropped;
        // the entities logged by then come again as CURRENT_ENTITIES.
        if (topic.equalsIgnoreCase(TOPIC_CONFIGURATION)){
            // The content is cast without a check; any type other than Configuration throws
            // ClassCastException.
            conf = (Configuration) content;
            handleConfiguration();
        } else if (visualizer == null) {
        } else if (topic.equalsIgnoreCase(TOPIC_POSITION_UPDATE)) {
            visualizer.positionUpdate((EntitiesPositionInfo) content);
        } else if (topic.equalsIgnoreCase(TOPIC_ENTITY_CRASH)) {
            //crashes are ignored here
        } else if (topic.equalsIgnoreCase(TOPIC_ENTITY_LOGGED)) {
            visualizer.entityLogged((EntityRecord) content);
        } else if (topic.equalsIgnoreCase(TOPIC_ENTITY_LOGOUT)) {
            visualizer.entityLogout((EntityRecord) content);
        } else if (topic.equalsIgnoreCase(TOPIC_CURRENT_ENTITIES)) {
            // Each CURRENT_ENTITIES answer carries one EntityRecord and is registered exactly like
            // a fresh login.
            visualizer.entityLogged((EntityRecord) content);
        } else if (topic.equalsIgnoreCase("COMMUNICATION_INFO")) {
            // Only communication reported from a remote container is drawn; local reports and
            // other content types are dropped silently.
            if (remoteContainerName != null
                    && content instanceof CommunicationInfo) {
                CommunicationInfo gi = (CommunicationInfo) content;
                visualizer.incomingCommunication(gi.getFrom(), gi.getTo());
            }
        } else if (topic.equalsIgnoreCase(TOPIC_PAGE_UPDATE)) {
            if (content instanceof Page) {
                visualizer.incomingAgentInfo((Page) content);
            } else {
                // Content of any other type is only logged, and the visualizer is not updated.
                logger.warning("Unknown type of agentInfo: " + content.getClass().getName());
            }
        } else if (topic.equalsIgnoreCase(TOPIC_PAGE_REMOVED)) {
            // The removed page, or the address of its agent.
            visualizer.incomingAgentInfoRemoved(content instanceof Page ? ((Page) content).getAddress() : (Address) content);
        } else if (topic.equalsIgnoreCase(TOPIC_VISIO_INFO)
                && (remoteContainerName != null || reason != null)) {
            // The remote container name is the key when present; for a local topic the reason
            // string becomes the key instead, e.g. reason "node1" with content "busy" gives
            // updateVisioInfo("node1", "busy").
            if (remoteContainerName != null) {
                visualizer.updateVisioInfo(remoteContainerName,
                        (String) content);
            } else {
                visualizer.updateVisioInfo(reason, (String) content);
            }
        } else if (topic.equalsIgnoreCase(TOPIC_LOAD_STATUS)) {
            // An unparsable or out-of-range value falls back to 0, e.g. "300" throws
            // NumberFormatException and 0 is sent; this branch has no remoteContainerName guard,
            // so the name may be null.
            byte load = 0;
            try {
                load = Byte.parseByte((String) content);
            } catch (NumberFormatException ex) {
            }
            visualizer.updateVisioInfo(remoteContainerName, load);
        } else if (topic.equalsIgnoreCase(TOPIC_VISIO_ACTION)
                && remoteContainerName != null) {
            // Unlike the load status, a bad action id is not defaulted; the topic is logged and
            // dropped.
            byte action = 0;
            try {
                action = Byte.parseByte((String) content);
            } catch (NumberFormatException ex) {
                logger.warning("Bad action id: " + content);
                return;
            }

            // For this topic, reason carries the acting agent's address as a string.
            Address agentAddress = Address.getAddress(reason);
            visualizer.showVisioAction(remoteContainerName, agentAddress,
                    action);
        } else if (topic.equalsIgnoreCase(TOPIC_SET_CHART)
                && remoteContainerName != null) {
            // Remote charts are keyed by container name and chart id (the reason).
            visualizer.visioSetChart(remoteContainerName, reason,
                    (Chart) content);
        } else if (topic.equalsIgnoreCase(TOPIC_SET_CHART)
                && remoteContainerName == null) {
            // A local chart has no container name, so reason serves as both the container key and
            // the chart id.
            visualizer.visioSetChart(reason, reason, (Chart) content);
        } else if (topic.equalsIgnoreCase(TOPIC_REMOVE_CHART)
                && remoteContainerName != null) {
            // Chart removal is handled only for remote containers; a local one reaches the final
            // warning.
            visualizer.visioRemoveChart(remoteContainerName, reason);
        } else if (topic.equalsIgnoreCase(TOPIC_CODE_TRANSFER)
                && remoteContainerName != null) {
            // The content is an address string that is converted to an Address before being passed
            // on.
            visualizer.sendCodeTransferToVisio(remoteContainerName,
                    Address.getAddress((String) content));
        } else if (topic.equalsIgnoreCase(TOPIC_NEW_CONTRACT)
                && remoteContainerName != null) {
            // The contract list is passed on unchecked as a raw List, with the reason string
            // alongside.
            visualizer.addNewContract((List) content, reason);
        } else if (topic.equalsIgnoreCase(TOPIC_BATCH_LOADED_ON_DRIVER)
                && remoteContainerName != null) {
            // Driver and location loads both go to the same visualizer call, distinguished only by
            // the sending container name.
            visualizer.batchLoadedOnContainer((Batch) content, remoteContainerName);
        } else if (topic.equalsIgnoreCase(TOPIC_BATCH_UNLOADED_FROM_DRIVER)
                && remoteContainerName != null) {
            visualizer.batchUnloadedFromContainer((Batch) content, remoteContainerName);
        } else if (topic.equalsIgnoreCase(TOPIC_BATCH_LOADED_ON_LOCATION)
                && remoteContainerName != null) {
            // Location load reuses the driver handler; the container name is what tells them
            // apart.
            visualizer.batchLoadedOnContainer((Batch) content, remoteContainerName);
        } else if (topic.equalsIgnoreCase(TOPIC_BATCH_UNLOADED_FROM_LOCATION)
                && remoteContainerName != null) {
            visualizer.batchUnloadedFromContainer((Batch) content, remoteContainerName);
        } else if (topic.equalsIgnoreCase(TOPIC_HUMAGENT_CONTAINER)
                && remoteContainerName != null) {
            // Content must be an Address; reason is passed as the second argument.
            visualizer.setHumanitarianContainer((Address) content,
                    reason);
        } else if (topic.equalsIgnoreCase(TOPIC_BATCHES_LEFT_IN_SPACE)
                && remoteContainerName != null) {
            // Raw LinkedList of the batches left, tied to the sending container.
            visualizer.batchesLeft((LinkedList) content, remoteContainerName);
        } else if (topic.equalsIgnoreCase(TOPIC_VISIO_REL_INFO)) {
            // Relation info is not interpreted here; the whole topic is handed on unchanged to the
            // visualizer's own handleTopic.
            if (visualizer != null) {
                visualizer.handleTopic(topic, content, reason, remoteContainerName,
                        remoteClientAddress);
            }
        } else {
            // Reached by unknown topics and by known topics whose remoteContainerName or reason
            // guards failed.
            logger.warning("Unexpected incoming topic: " + topic + " ("
                    + remoteContainerName + ")");
        }

    }
}
