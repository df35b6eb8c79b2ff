package across.util.skn.util.membership.iterative;

import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.FuzzyNumberMembership;
import across.util.skn.util.membership.Point;

/**
 * Linear membership function looks like minmax, mean and sigma mixed.
 * Default starting points:
 * {@code new Point(0, 0), new Point(0, 1), new Point(1/2, 1), new Point(1, 1), new Point(1, 0)}
 * @param <MemberObject>
 */
public class SigmaMinMaxMembership<MemberObject> extends FuzzyNumberMembership<MemberObject>
{
    
    /**
     * Shoulders sit at avg ± sigma, clamped to [min, max], with height 1/(n+1). The +1 keeps the
     * divisor non-zero for n = 0, and n = 3 gives 0.25.
     */
    @Override
    public void applyChangesToShape()
    {
        double sigma = Math.sqrt(getVariance());
        
        this.points.get(0).setXY(this.min, 0.0);
        this.points.get(1).setXY(Math.max(avg - sigma, min), 1.0/(n + 1L));
        this.points.get(2).setXY(this.avg, 1);
        this.points.get(3).setXY(Math.min(avg + sigma, max), 1.0/(n + 1L));
        this.points.get(4).setXY(this.max, 0.0);
    }
    
    /**
     * Create instance and define the object and fuzzy set membership.
     * @param object object to describe (if null then do not set data)
     * @param fsSet fuzzy set, on which length the membership function will be (if null then do not set)
     */
    public SigmaMinMaxMembership(MemberObject object, FuzzySet fsSet)
    {
        // The cast makes null bind as the Point array argument.
        super(object, fsSet, (Point[]) null);
        // The five points are written by index 0 to 4 in applyChangesToShape, so their order
        // matters.
        this.points.add(new Point(0.0, 0.0));
        this.points.add(new Point(0.0, 1.0));
        this.points.add(new Point(0.5, 1.0));
        this.points.add(new Point(1.0, 1.0));
        this.points.add(new Point(1.0, 0.0));
    }
    
}
