package across.util.skn.util.membership.iterative;

import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.FuzzyNumberMembership;
import across.util.skn.util.membership.Point;

/**
 * Asymetric membership function looks symetric if you move the border.
 * $ \mathrm{N}(avg,\sigma^2) $
 * Default starting points:
 * {@code new Point(0, 0), new Point(1/2, 1), new Point(1, 0)}
 * @param <MemberObject>
 */
public class AsymetricSigmaMembership<MemberObject> extends FuzzyNumberMembership<MemberObject>
{
    
    /**
     * Feet are clamped to [min, max] but keep membership 0, so a clipped side becomes steeper. For
     * example, avg 0.2, sigma 0.3 and min 0 put the left foot at 0.0.
     */
    @Override
    public void applyChangesToShape()
    {
        double sigma = Math.sqrt(getVariance());
        
        this.points.get(0).setXY(Math.max(avg - sigma, min), 0.0);
        this.points.get(2).setXY(Math.min(avg + sigma, max), 0.0);
        this.points.get(1).setXY(avg, 1.0);
    }
    
    /**
     * Create instance and define the object and fuzzy set membership.
     * @param object object to describe (if null then do not set data)
     * @param fsSet fuzzy set, on which length the membership function will be (if null then do not set set)
     */
    public AsymetricSigmaMembership(MemberObject object, FuzzySet fsSet)
    {
        // No starting points here.
        super(object, fsSet, (Point[]) null);
        // Order matters: applyChangesToShape treats index 0 as the left foot, 1 as the peak and 2
        // as the right foot.
        this.points.add(new Point(0.0, 0.0));
        this.points.add(new Point(0.5, 1.0));
        this.points.add(new Point(1.0, 0.0));
    }
    
}
