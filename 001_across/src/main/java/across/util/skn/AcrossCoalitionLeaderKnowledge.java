package across.util.skn;

import across.data.Proposal;
import across.data.TransportCfp;
import across.data.TransportRequest;
import across.util.skn.util.membership.CrispMembership;

/**
 * The leader's knowledge of its coalition: the members and the goods each took on. When all
 * goods are delivered or lost, the members' trust is updated.
 */
public class AcrossCoalitionLeaderKnowledge extends AcrossCoalitionKnowledge {

    protected Proposal proposal;

    public AcrossCoalitionLeaderKnowledge(TransportCfp cfp, Proposal proposal, Strategy strategy, CommunityKnowledge caller) {
        super(cfp, strategy, caller);
        this.proposal = proposal;
    }

    /**
     * Adds the member (unless unknown, null) and the goods of its request.
     */
    public void appendMember(AgentKnowledge member, TransportRequest request) {
        if (member != null) new CrispMembership<AgentKnowledge>(member, this);
        addRequested(request.getTransportCfp());
    }

    @Override
    protected void checkTermination() {
        if (requestedCount > 0 && completedCount + failedCount >= requestedCount) terminate();
    }
}
