package across.util.skn.util.membership.iterative;

import across.util.skn.util.FuzzySet;
import across.util.skn.util.membership.FuzzyNumberMembership;
import across.util.skn.util.membership.Point;

/**
 * Triangle from the minimum (0) over the mean (1) to the maximum (0) of the samples.
 * Default starting points:
 * {@code new Point(0, 0), new Point(1/2, 1), new Point(1, 0)}
 * @param <MemberObject>
 */
public class MinMeanMaxMembership<MemberObject> extends FuzzyNumberMembership<MemberObject>
{
    public MinMeanMaxMembership(MemberObject object, FuzzySet fsSet)
    {
        super(object, fsSet, (Point[]) null);
        this.points.add(new Point(0.0, 0.0));
        this.points.add(new Point(0.5, 1.0));
        this.points.add(new Point(1.0, 0.0));
    }

    @Override
    public void applyChangesToShape()
    {
        this.points.get(0).setXY(this.min, 0.0);
        this.points.get(1).setXY(this.avg, 1.0);
        this.points.get(2).setXY(this.max, 0.0);
    }
}
