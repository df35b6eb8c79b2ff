package across.util.skn.util.membership.iterative;

import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.FuzzyNumberMembership;
import across.util.skn.util.membership.Point;

/**
 * $ \mathrm{N}(avg,\sigma^2) $
 * Default starting points:
 * {@code new Point(0, 0), new Point(1/2, 1), new Point(1, 0)}
 * @param <MemberObject>
 */
public class SigmaMembership<MemberObject> extends FuzzyNumberMembership<MemberObject>
{
    
    /**
     * Create instance and define the object and fuzzy set membership.
     * @param object object to describe (if null then do not set data)
     * @param fsSet fuzzy set, on which length the membership function will be (if null then do not set)
     */
    public SigmaMembership(MemberObject object, FuzzySet fsSet)
    {
        // No starting points here.
        super(object, fsSet, (Point[]) null);
        this.points.add(new Point(0.0, 0.0));
        this.points.add(new Point(0.5, 1.0));
        this.points.add(new Point(1.0, 0.0));
    }
    
    @Override
    public void applyChangesToShape()
    {
        double sigma = Math.sqrt(this.getVariance());
        // The sigma == 0 test keeps avg/sigma from dividing by zero. Otherwise a foot below 0 is
        // cut at x = 0 at the height of the slope there. For example, avg 0.2 and sigma 0.5 give y
        // 0.6.
        if(avg - sigma >= 0 || sigma == 0d)
        {
            this.points.get(0).setX(avg - sigma);
            this.points.get(0).setY(0.0);
        }
        else
        {
            this.points.get(0).setX(0.0);
            this.points.get(0).setY(1.0 - avg/sigma);
        }
        // This mirrors the left side with the bound fixed at 1, not max. For example, avg 0.8 and
        // sigma 0.5 give y 0.6 at x = 1.
        if(avg + sigma <= 1 || sigma == 0d)
        {
            this.points.get(2).setX(avg + sigma);
            this.points.get(2).setY(0.0);
        }
        else
        {
            this.points.get(2).setX(1.0);
            this.points.get(2).setY(1.0 - (1.0 - avg)/sigma);
        }
        this.points.get(1).setX(avg);
        this.points.get(1).setY(1.0);
    }
    
}
