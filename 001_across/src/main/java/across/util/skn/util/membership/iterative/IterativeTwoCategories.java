package across.util.skn.util.membership.iterative;

import across.util.skn.AgentKnowledge;
import across.util.skn.util.membership.FuzzyNumberMembership;
import across.util.skn.util.membership.IterativeFuzzyMembership;
import across.util.skn.util.membership.Point;
import across.util.skn.util.membership.SimpleFuzzyMembership;

/**
 * Gauge of trust: from its samples it forms a "lower" category (below average, shaped as
 * {@link UnderAvgMembership}) and a mirrored "higher" one (above average), and tells to which of
 * them a trust membership belongs more.
 */
public class IterativeTwoCategories extends FuzzyNumberMembership<AgentKnowledge>
{
    public IterativeTwoCategories()
    {
        super(null, null);
    }

    /**
     * A gauge with the statistics of the given membership.
     */
    public IterativeTwoCategories(IterativeFuzzyMembership<AgentKnowledge> original)
    {
        super(null, null, original);
    }

    /**
     * True when the membership reaches at least as high into the higher category as into the
     * lower one; false for null.
     */
    public boolean isHigherThanLower(IterativeFuzzyMembership<AgentKnowledge> membership)
    {
        // Shoulders at avg -/+ sigma within [min, max], kept on their side of avg (before any
        // sample min is 1 and max 0).
        double sigma = Math.sqrt(getVariance());
        double low = Math.min(Math.max(avg - sigma, min), avg);
        double high = Math.max(Math.min(avg + sigma, max), avg);
        FuzzyNumberMembership<AgentKnowledge> lower = new FuzzyNumberMembership<AgentKnowledge>(null, null,
                new Point(0.0, 1.0), new Point(low, 1.0), new Point(avg, 0.0));
        FuzzyNumberMembership<AgentKnowledge> higher = new FuzzyNumberMembership<AgentKnowledge>(null, null,
                new Point(avg, 0.0), new Point(high, 1.0), new Point(1.0, 1.0));
        if (membership instanceof FuzzyNumberMembership) {
            FuzzyNumberMembership<AgentKnowledge> fnm = (FuzzyNumberMembership<AgentKnowledge>) membership;
            return fnm.getIntersectionHeight(higher) >= fnm.getIntersectionHeight(lower);
        }
        if (membership instanceof SimpleFuzzyMembership) {
            SimpleFuzzyMembership<AgentKnowledge> sfm = (SimpleFuzzyMembership<AgentKnowledge>) membership;
            return higher.getIntersectionHeight(sfm) >= lower.getIntersectionHeight(sfm);
        }
        return false;
    }
}
