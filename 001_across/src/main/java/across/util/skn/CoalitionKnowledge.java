package across.util.skn;

import across.data.trust.Trustfulness;
import across.util.skn.listeners.TrustReputationListener;
import across.util.skn.util.AgentSet;
import across.util.skn.util.membership.Membership;

/**
 * Knowledge about a coalition
 *  
 */
public abstract class CoalitionKnowledge<CoalitionDefinition> extends AgentSet {
   double maxPayoff;
   double minPayoff;
   double actualPayoff;

   /**
    * Trust update strategy flag
    */
   public enum Strategy {
       FLAT,
       TRUST_PROPORTIONAL,
       UNC_PROPORTIONAL,
       TRUST_UNC_PROPORTIONAL };
   
   /**
    * How are the trusts in the group updated?
    * That strategy is a trust update strategy.
    */
   Strategy trustUpdateStrategy = Strategy.FLAT;
   
   /**
    * Community knowledge base.
    */
   protected CommunityKnowledge caller;
   
   /**
    * Reference to the original coalition request object.
    * If an agent was put into this coalition, then another coalition
    * cannot be chosen with the same request.
    * CoalitionDefinition is different in different applications.
    */
   CoalitionDefinition requestObject;

   /**
    * Where 0 < trustfulness < 1.0.
    * What the coalition trustfulness has been.
    * Once action is initiated,
    * the future "ACTUAL" results of action are returned here,
    * scaled to [0, 1].
    */
   abstract public double getTrustfulness();

   /**
    * Update member trust based on this coalition's trustfulness.
    * The trust update may be "flat" (all agents get the same increment)
    * and weighted (weighted with the agent's trust).
    */
   public void updateMemberTrust() {
      // Computed once, so every member is scored against the same value.
      double trustfulness = getTrustfulness();
      long memCount = getAllMembersCount();
      // FLAT gives every member the raw value. The other strategies scale it by the member's share
      // of the average. Example: trustfulness 0.9 and centers 0.4 and 0.8 (average 0.6) give 0.6
      // and 1.2; updateTrustWithNewEvent cuts the 1.2 to 1.0.
      switch (trustUpdateStrategy) {
      case FLAT: 
         // flat trust, the same for all
         for (Membership<AgentKnowledge> membership: members) {
            membership.getMember().updateTrustWithNewEvent(trustfulness);
         }
         break;
      case TRUST_PROPORTIONAL:
         // proportional to average trust: first calculate average trust
         // (farctors get re-calculated, that is not so good)
         if (0 < memCount) {
             double avgTrustCenter = 0.0;
             // All averages are taken before any update. Each member's own value is read before
             // its own update, so the order of members does not change the result.
             for (Membership<AgentKnowledge> membership: members) {
                avgTrustCenter += membership.getMember().trust.getMembershipFunctionCenter();
             }
             avgTrustCenter /= memCount;
             for (Membership<AgentKnowledge> membership: members) {
                membership.getMember().updateTrustWithNewEvent(trustfulness * membership.getMember().trust.getMembershipFunctionCenter() / avgTrustCenter);
             }
         }
         break;
      case UNC_PROPORTIONAL:
         // proportional to average uncertainty: first calculate average uncertainty
         // (farctors get re-calculated, that is not so good)
         if (0 < memCount) {
             double avgTrustUnc = 0.0;
             for (Membership<AgentKnowledge> membership: members) {
                avgTrustUnc += membership.getMember().trust.getMembershipFunctionUncertainity();
             }
             avgTrustUnc /= members.size();
             for (Membership<AgentKnowledge> membership: members) {
                membership.getMember().updateTrustWithNewEvent(trustfulness * membership.getMember().trust.getMembershipFunctionUncertainity() / avgTrustUnc);
             }
         }
         break;
      case TRUST_UNC_PROPORTIONAL:
         // proportional to average trust and uncertainty: first calculate both averages
         // (farctors get re-calculated, that is not so good)
         if (0 < memCount) {
             double avgTrustUnc = 0.0;
             double avgTrustCenter = 0.0;
             for (Membership<AgentKnowledge> membership: members) {
                avgTrustUnc += membership.getMember().trust.getMembershipFunctionUncertainity();
                avgTrustCenter += membership.getMember().trust.getMembershipFunctionCenter();
             }
             avgTrustUnc /= memCount;
             avgTrustCenter /= memCount;
             for (Membership<AgentKnowledge> membership: members) {
                double tct = trustfulness * membership.getMember().trust.getMembershipFunctionCenter() / avgTrustCenter;
                double tuc = trustfulness * membership.getMember().trust.getMembershipFunctionUncertainity() / avgTrustUnc;
                // The sample is the mean of the trust-scaled and uncertainty-scaled values.
                membership.getMember().updateTrustWithNewEvent((tct + tuc) / 2);
             }
         }
         break;
      }
      // the code below is not completely correct; if there are other trust improvement events, 
      // this trust information will not be up-to-date
      Trustfulness trfln = new Trustfulness();
      // The snapshot is taken after all updates, and listeners are called once per update.
      for (Membership<AgentKnowledge> membership: members) {
          AgentKnowledge ak = membership.getMember();
          trfln.getAgentTrustfulness().add(ak.getTrust().getAgentTrustfulness(ak.getName(), 1L));
      }
      for (TrustReputationListener listener : caller.trustReputationListeners) {
    	  listener.handleNewTrustValues(trfln);
      }
   }

   // each has its request object
   public CoalitionKnowledge(CoalitionDefinition requestObject, Strategy strategy, CommunityKnowledge caller) {
	  // Strategy and caller are fixed at construction; updateMemberTrust relies on both.
	  this.requestObject = requestObject;
      this.trustUpdateStrategy = strategy;
      this.caller = caller;
   }
}
