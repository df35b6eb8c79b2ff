package across.util.skn;

import across.data.CooperationResult;
import across.data.TransportRequest;
import across.util.skn.util.membership.CrispMembership;

/**
 * A member's knowledge of a coalition it joined: the leader and the goods it took on. The
 * leader's trust is updated when the leader ends the coalition.
 */
public class AcrossCoalitionMemberKnowledge extends AcrossCoalitionKnowledge {

    public AcrossCoalitionMemberKnowledge(TransportRequest request, Strategy strategy, CommunityKnowledge caller) {
        super(request.getTransportCfp(), strategy, caller);
        AgentKnowledge leader = caller.getAgent(request.getTeamLeader().getName());
        if (leader != null) new CrispMembership<AgentKnowledge>(leader, this);
        addRequested(request.getTransportCfp());
    }

    public void handleCoalitionTerminated(CooperationResult result) {
        terminate();
    }
}
