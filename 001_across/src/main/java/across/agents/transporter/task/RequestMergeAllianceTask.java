package across.agents.transporter.task;

import across.agents.transporter.TransporterAgent;
import across.data.Page;
import across.data.Pages;
import across.data.Param;
import across.simulation.constants.AcrossDataConstants;

import lormero.ontology.Message;

import cyvobex.protocol.request.RequestParticipantTask;

/**
 * A request to merge this agent's alliance into another (REQUEST with the Pages of the other
 * alliance's members): if this agent accepts every one of them, it moves to their alliance
 * (INFORM-DONE); otherwise FAILURE.
 */
public class RequestMergeAllianceTask extends RequestParticipantTask {
    private final TransporterAgent owner;

    public RequestMergeAllianceTask(TransporterAgent owner, Message request) {
        super(owner, request);
        this.owner = owner;
    }

    protected void processRequest(Message request) {
        String alliance = null;
        for (Page p : ((Pages) request.getContent()).getPage()) {
            if (!owner.restrictionsChecker.acceptTeamMember(p.getAddress())) {
                failure(null);
                return;
            }
            for (Param param : p.getPublicParams().getParam()) {
                if (AcrossDataConstants.TRANSPORTER_PARAM_ALLIANCE_NAME.equalsIgnoreCase(param.getName())) alliance = param.getValue();
            }
        }
        if (alliance == null) {
            failure(null);
            return;
        }
        owner.setAlliance(alliance);
        informDone();
    }
}
