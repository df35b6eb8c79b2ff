/*
 * Represents a material storage standing at a map node and answers contract nets for emergency
 * material. init finds the GIS and directory services, subscribes to the entity configuration and
 * registers under TYPE; handleTopic then records the start node as the location. Each incoming
 * contract-net CFP gets a CNPParticipantTask. That task proposes the location, or refuses while no
 * location is known yet, and confirms an accepted proposal with an empty done message.
 */
package across.agents.emergency.storage;

import across.simulation.constants.AcrossDataConstants;

import lormero.container.agent.CMAgent;
import lormero.container.sysservice.directory.DirectoryException;
import lormero.container.sysservice.directory.DirectoryService;
import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;

import cyvobex.simulation.ontology.entity.EntityDescriptor;
import cyvobex.simulation.protocol.cnp.CNPParticipantTask;

import java.util.Arrays;

/**
 * Storage of emergency material (directory type EmergencyStorageAgent), an entity standing at its
 * ENTITY_START_NODE. It answers the emergency centres' SCHEDULE_EMERGENCY_MATERIAL contract net
 * with a proposal naming that node, where vehicles pick the material up.
 */
public class EmergencyStorageAgent extends CMAgent implements GISTopicListener {

    /**
     * Directory type registered in init.
     */
    public static final String TYPE = "EmergencyStorageAgent";

    /** The map node of the storage, known once the entity is connected. */
    protected String location;

    public void init(AgentInfo ai, int initState) {
        GISClientService.Shell gisShell =
                (GISClientService.Shell) getContainer().getServiceManager().getService(this, "gis/client");
        DirectoryService.Shell dirShell =
                (DirectoryService.Shell) getContainer().getServiceManager().getService(this, "container/directory");
        if (gisShell == null || dirShell == null) {
            logSevere("Unable to locate GIS or Directory Service!");
            stop();
            return;
        }
        // The configuration, and with it the location, arrives later on ENTITY_CONNECTION.
        gisShell.subscribeTopic("ENTITY_CONNECTION", this);
        try {
            dirShell.register(this, Arrays.asList(TYPE));
        } catch (DirectoryException e) {
            // A failed registration is logged, but the agent keeps running and answering messages.
            logSevere("Unable to register: " + e.getMessage());
        }
        setIdleTask(new StorageIdleTask(this));
    }

    public void handleTopic(String topic, Object content, String reason) {
        // Any EntityDescriptor received sets the location from its start node parameter, and a
        // later one replaces it.
        if (content instanceof EntityDescriptor) {
            location = ((EntityDescriptor) content).confParamsString.get(AcrossDataConstants.ENTITY_START_NODE);
        }
    }

    /**
     * Answers the material contract nets.
     */
    public class StorageIdleTask extends Task {

        public StorageIdleTask(ConversationUnit cu) {
            super(cu);
        }

        protected void handleIncomingMessage(Message m) {
            // Anything but a contract-net CFP is answered NOT_UNDERSTOOD without starting a task.
            if (!MessageConstants.PROTOCOL_CONTRACT_NET.equals(m.getProtocol()) || !MessageConstants.CFP.equals(m.getPerformative())) {
                sendNotUnderstood(m, "Only material contract nets are handled");
                return;
            }
            new CNPParticipantTask(EmergencyStorageAgent.this, 10000, m) {
                protected void prepareProposal() {
                    // Before the entity configuration arrives there is no location to offer, so
                    // the storage refuses.
                    if (location == null) {
                        sendRefuse();
                    } else {
                        sendProposal(location);
                    }
                }

                protected void proposalAccepted(Message acceptMessage) {
                    try {
                        // The accept is confirmed with no content; if the confirmation cannot be
                        // delivered, that is only logged.
                        sendDone(null);
                    } catch (InvisibleContainerException e) {
                        logWarning("Cannot confirm material: " + e.getMessage());
                    }
                }

                // A rejected proposal needs no action.
                protected void proposalRefused(Message rejectMessage) {
                }
            };
        }
    }
}
