package across.util.skn.util.membership.iterative;

import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.FuzzyNumberMembership;
import across.util.skn.util.membership.IterativeFuzzyMembership;
import across.util.skn.util.membership.Point;

/**
 * Membership function shows how much lower is categorised value than average.
 * @param <MemberObject>
 */
public class UnderAvgMembership<MemberObject> extends FuzzyNumberMembership<MemberObject>
{
    
    /**
     * Construct instance.
     * @param object object to describe (if null then do not set data)
     * @param fsSet fuzzy set, on which length the membership function will be (if null then do not set)
     */
    public UnderAvgMembership(MemberObject object, FuzzySet fsSet)
    {
        super(object, fsSet);
        this.points.add(new Point(0.0, 1.0));
        this.points.add(new Point(0.0, 1.0));
        this.points.add(new Point(0.5, 0.0));
    }
    
    /**
     * Construct instance using data from other membership function.
     * Starting points:
     * {@code new Point(0, 0), new Point(1/2, 1), new Point(1, 1)}
     * @param trust {@link IterativeFuzzyMembership} instance to take the data from
     */
    public UnderAvgMembership(IterativeFuzzyMembership<MemberObject> trust)
    {
        // The points are added before setData so all three indices exist for any reshaping.
        super(null, null);
        this.points.add(new Point(0.0, 0.0));
        this.points.add(new Point(0.5, 1.0));
        this.points.add(new Point(1.0, 1.0));
        this.setData(trust);
    }
    
    /**
     * Membership is 1 from x = 0 up to max(avg - sigma, min), then falls to 0 at avg. For example,
     * avg 0.6, sigma 0.2 and min 0.1 keep 1 up to 0.4.
     */
    @Override
    public void applyChangesToShape()
    {
        double sigma = Math.sqrt(getVariance());
        
        this.points.get(0).setXY(0.0, 1.0);
        this.points.get(1).setXY(Math.max(this.avg - sigma, this.min), 1.0);
        this.points.get(2).setXY(this.avg, 0.0);
    }
    
}
