package across.agents.transporter.task;

import across.agents.transporter.TransporterAgent;
import across.data.TransportRequest;
import across.util.skn.AcrossCoalitionMemberKnowledge;
import across.util.skn.CoalitionKnowledge;

import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

import cyvobex.protocol.request.RequestParticipantTask;

/**
 * A team member's side of an accepted transport (REQUEST with a TransportRequest from the team
 * leader): it records the coalition and hands the transport to its driver. The leader waits for
 * no answer: the driver reports each batch.
 */
public class TransportAcceptedTask extends RequestParticipantTask {
    private final TransporterAgent owner;

    public TransportAcceptedTask(TransporterAgent owner, Message request, boolean madeResponse) {
        super(owner, request, false);
        this.owner = owner;
        start();
    }

    protected void processRequest(Message request) {
        TransportRequest tr = (TransportRequest) request.getContent();
        String id = tr.getTransportCfp().getRequestid();
        if (owner.community.getCoalition(id) == null) {
            owner.community.appendCoalition(id, new AcrossCoalitionMemberKnowledge(tr, CoalitionKnowledge.Strategy.FLAT, owner.community));
        }
        cancelTask();
        Address driver = owner.getDriver();
        if (driver == null) {
            owner.logWarning("No driver for transport " + id);
            return;
        }
        Message m = Message.newInstance("REQUEST", owner.getAddress(), driver);
        m.setProtocol("REQUEST");
        m.setContent(tr);
        try {
            owner.sendMessage(m);
        } catch (InvisibleContainerException e) {
            owner.logWarning("Cannot reach the driver: " + e.getMessage());
        }
    }
}
