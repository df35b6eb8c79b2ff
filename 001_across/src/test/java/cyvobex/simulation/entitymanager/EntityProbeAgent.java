/*
 * Entity agent used by the entity manager tests. On init it subscribes to ENTITY_CONNECTION
 * through its container's gis/client service. Each topic it gets adds its agent name, the value of
 * its first startup param and the topic content to a static queue that the tests poll.
 */
package cyvobex.simulation.entitymanager;

import java.util.concurrent.LinkedBlockingQueue;

import lormero.container.agent.Agent;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;

/** Entity agent: logs in on ENTITY_CONNECTION and records {agent name, its first param value, descriptor}. */
public class EntityProbeAgent extends Agent implements GISTopicListener {

    static final LinkedBlockingQueue<Object[]> DESCRIPTORS = new LinkedBlockingQueue<Object[]>();

    @Override
    public void init(AgentInfo ai, int initState) {
        ((GISClientService.Shell) getContainer().getServiceManager().getService(this, "gis/client")).subscribeTopic("ENTITY_CONNECTION", this);
    }

    protected void handleIncomingMessage(Message m) {
    }

    public void handleTopic(String topic, Object content, String reason) {
        DESCRIPTORS.add(new Object[]{getName(), getAgentInfo().getLormeroParam().get(0).getValue(), content});
    }
}
