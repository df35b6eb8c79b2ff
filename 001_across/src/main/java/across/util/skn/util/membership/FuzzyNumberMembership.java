package across.util.skn.util.membership;

import across.util.skn.util.FuzzySet;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fuzzy membership, where the corresponding belongness degree of the member to a specified set is already a fuzzy number.
 * @param <MemberObject> type of Object, which is met by this membership's member
 */
public class FuzzyNumberMembership<MemberObject> extends IterativeFuzzyMembership<MemberObject> {

  /**
   * Shape as a polyline; getMin, getMax and the core search assume ascending X. Point clamps both
   * coordinates to [0, 1].
   */
  protected ArrayList<Point> points = new ArrayList<Point>();

  @Override
  public boolean isMember() {
    if (points.size() > 0) {
      for(Point cpoint:points){
        // True if any point has both X and Y above zero.
        if (cpoint.getX() > 0 && cpoint.getY() > 0) return true;
      }
    }
    return false;
  }

  @Override
  public boolean isCoreMember() {
    // Core member only when the last point sits exactly at (1, 1).
    if(points.size()>0 && points.get(points.size() - 1).getX() == 1.0 && points.get(points.size() - 1).getY() == 1) return true;
    return false;  
  }

  @Override
  public double getMembershipFunctionCenter() {
    return getCoreCenter();
  }

  @Override
  public double getMembershipFunctionUncertainity() {
    return getTotalSurface();
  }

  public double getCenter() {
    return getCoreCenter();
  }

  public double getCoreCenter() {
    Point coreStart = null;
    Point coreEnd = null;
    for (Point point : points) {
      if (coreStart == null && point.getY() == 1) {
        coreStart = point;
        coreEnd = point;
      } else if (coreEnd != null && point.getY() == 1) {
        coreEnd = point;
      } else if (coreEnd != null && point.getY() < 1) break;
    }
    // Midpoint of the first run of consecutive points with Y equal to 1; for (0.2,0) (0.4,1)
    // (0.6,1) (0.8,0) it is 0.5. Without such a point the result is 0.0.
    if (coreEnd != null) return ((coreEnd.getX() - coreStart.getX()) / 2) + (coreStart.getX());
    return 0.0;
  }

  public Point getMin() {
    // An empty shape reports a fresh (0, 0) point rather than null.
    if (points.size() > 0) {
      return points.get(0);
    }
    return new Point(0, 0);
  }

  public Point getMax() {
    if (points.size() > 0) {
      return points.get(points.size() - 1);
    }
    return new Point(0, 0);
  }

  public double getTotalSurface() {
    return getSurfaceUnder(1.0);
  }

  public double getSurfaceUnder(double limit) {
    double surface = 0;
    Point last = null;
    for (Iterator<Point> pit = points.iterator(); pit.hasNext();) {
      Point point = pit.next();
      if (last != null) {
        surface += computeSurface(last, point, limit);
        // Sums trapezoids up to limit and stops after the segment reaching it; for (0,0) (0.5,1)
        // (1,0) and limit 0.5 the result is 0.25.
        if (point.getX() >= limit) return surface;
      }
      last = point;
    }
    return surface;
  }

  public PairDouble getSurfaceUnderAbove(double limit) {
    double surfaceUnder = 0;
    double surfaceAbove = 0;
    Point last = null;
    for (Iterator<Point> pit = points.iterator(); pit.hasNext();) {
      Point point = pit.next();
      if (last != null) {
        double surf = computeSurface(last, point);
        // Each segment's area is split at limit, so the two parts together equal the full area
        // under the shape.
        double sl = computeSurface(last, point, limit);
        surfaceUnder += sl;
        surfaceAbove += (surf - sl);
      }
      last = point;
    }
    return new PairDouble(surfaceUnder, surfaceAbove);
  }


  /**
   * Computes surface between two points as function with linear approximation
   * @param left - one point
   * @param right - another point
   * @return - returns surface between to points for linear approximation
   */
  private static double computeSurface(Point left, Point right) {
    if (left.getX() > right.getX()) return computeSurface(right, left);
    double minp = Math.min(left.getY(), right.getY());
    double maxp = Math.max(left.getY(), right.getY());
    // Trapezoid: the mean of the two Y values times the width; (0,0.2) to (0.5,0.6) gives 0.4 *
    // 0.5 = 0.2.
    return (minp + ((maxp - minp) / 2)) * (right.getX() - left.getX());
  }

  /**
   * Computes surface between two points as function with linear approximation up to limit
   * @param left - one point
   * @param right - other point
   * @param limit - point up to which the surface is considered
   * @return - returns surface between to points for linear approximation up to limit
   */
  private static double computeSurface(Point left, Point right, double limit) {
    if (left.getX() > right.getX()) return computeSurface(right, left, limit);
    // Partial trapezoid from the left end up to limit, with the Y at limit interpolated.
    if (limit < left.getX()) return 0;
    if (limit > right.getX()) return computeSurface(left, right);
    double limVal = getLinearFunctionValueAtPoint(left, right, limit);
    return computeSurface(left, new Point(limit, limVal));
  }

  public FuzzyNumberMembership(MemberObject o, FuzzySet set, Point... shape) {
    super(o, set);

    // Points are stored in the given order without sorting; a null array leaves the shape empty.
    if(shape!=null){
      for(Point cpoint:shape){
        points.add(cpoint);
      }
    }
  }

  public FuzzyNumberMembership(MemberObject o, FuzzySet set, IterativeFuzzyMembership<MemberObject> original) {
    // Only the statistics of original are copied and applyChangesToShape does nothing here, so the
    // shape stays empty. It runs from the superclass constructor before points is initialized, so
    // it must not touch points.
    super(o, set, original);
  }

  /**
   * @param left - one end point of the line
   * @param right - other end point of the line
   * @param xValue - X value, for which the Y value is wanted
   * @return - Y value of the line between left and right at xValue, 0 if xValue lies outside of the line.
   * If both points have the same X, then the higher Y is taken!
   */
  private static double getLinearFunctionValueAtPoint(Point left, Point right, double xValue) {
    if (left.getX() > right.getX()) return getLinearFunctionValueAtPoint(right, left, xValue);
    if (left.getX() <= xValue && xValue <= right.getX()) {
      if (right.getX() - left.getX() < 1.0E-7)
        return Math.max(left.getY(), right.getY()); // Vertical -> max of values
      // Linear interpolation; for (0,0) and (1,1) at 0.25 it gives 0.25. Segments narrower than
      // 1e-7 count as vertical.
      return left.getY() + ((right.getY() - left.getY()) / (right.getX() - left.getX()) * (xValue - left.getX()));
    }
    else return 0.0;
  }


  /**
   * Computes a Point of crossing of two lines
   * @param left1 - left end point of the first line
   * @param right1 - right end point of the first line
   * @param left2 - left end point of the second line
   * @param right2 - right end point of the second line
   * @return - crossing point with the highest Y, or null if the lines do not cross
   */
  private static Point getMaxCrossing(Point left1, Point right1, Point left2, Point right2) {
    // With b and c the Y and X of a left end, each line is y = b + a(x - c); equating both lines
    // gives resx below.
    double b1 = left1.getY();
    double c1 = left1.getX();

    double b2 = left2.getY();
    double c2 = left2.getX();

    if (left1.getX() == right1.getX()) { // Vertical First
      if (left2.getX() == right2.getX()) { // Vertical Second
        if (c1 == c2) {
          // Two vertical segments at the same X: the height is the lower of the two tops.
          return new Point(c1, Math.min(Math.max(b1, right1.getY()), Math.max(b2, right2.getY())));
        } else return null;
      } else { // Not Vertical Second
        if (c2 <= c1 && c1 <= right2.getX()) return new Point(c1, Math.min(getLinearFunctionValueAtPoint(left2, right2, c1), Math.max(b1, right1.getY())));
        else return null;
      }
    } else { // Not Vertical First
      if (left2.getX() == right2.getX()) { //Vertical Second
        if (c1 <= c2 && c2 <= right1.getX()) return new Point(c2, Math.min(getLinearFunctionValueAtPoint(left1, right1, c2), Math.max(b2, right2.getY())));
        else return null;
      } else { // Not Vertical Second
        double a1 = (right1.getY() - left1.getY()) / (right1.getX() - c1);
        double a2 = (right2.getY() - left2.getY()) / (right2.getX() - c2);
        if (a1 == a2) { // Parallel lines
          if ((b1 - (a1 * c1)) == (b2 - (a2 * c2))) { // Same lines
            double lx = Math.max(c1, c2), rx = Math.min(right1.getX(), right2.getX()); // ends of the common X range
            if (left1.getY() > right1.getY()) return new Point(lx, getLinearFunctionValueAtPoint(left1, right1, lx)); // Max on left
            else return new Point(rx, getLinearFunctionValueAtPoint(left1, right1, rx));
          } else return null; // Different Parallel Lines
        } else { // Not Parallel lines
          double resx = (((a1 * c1) - (a2 * c2)) - b1 + b2) / (a1 - a2);
          if (left1.getX() <= resx && right1.getX() >= resx) {
            if (left2.getX() <= resx && right2.getX() >= resx) {
              double y1 = getLinearFunctionValueAtPoint(left1, right1, resx);
              double y2 = getLinearFunctionValueAtPoint(left2, right2, resx);
              // Slopes above 1e6 come from near-vertical segments, so the Y of the other line is
              // used; if both are steep, the lower of the two tops.
              if (Math.abs(a1) > 1000000 || Math.abs(a2) > 1000000) {
                if (Math.abs(a2) < 1000000) y1 = y2; // Bad equation on the second
                else if (Math.abs(a1) < 1000000) y2 = y1; // Bad equation on the first
                else {// Both  equations bad -> take maximums
                  y1 = Math.min(Math.max(left1.getY(), right1.getY()), Math.max(left2.getY(), right2.getY()));
                  y2 = y1;
                }
              }
              // A mismatch above 2e-5 is only printed; y1 is still returned.
              if (!(Math.abs(y1 - y2) < 0.00002)) {
                System.out.println("Bad EQUATION: " + left1 + right1 + left2 + right2 + " res: " + resx + y1 + y2);
                System.out.println("Bad EQUATION details: " + left1 + right1 + left2 + right2 + " res: " + resx + " a1: " + a1 + " a2: " + a2);
              }
              return new Point(resx, y1);
            } else return null;
          } else return null;
        }
      }
    }
  }

  /**
   * @param other fuzzy number to intersect with
   * @return height of intersection of this and other. Actually maximal height of this under other whithin the intersection
   */
  public double getIntersectionHeight(FuzzyNumberMembership other) {
    double sup = 0;
    ArrayList<Point> opoints = other.points;

    // Both shapes must be non-empty, as their first and last points are read.
    double maxLeft = Math.max(points.get(0).getX(), opoints.get(0).getX());
    double minRight = Math.min(points.get(points.size() - 1).getX(), opoints.get(other.points.size() - 1).getX());

    Point left = null;
    for (Point right : points) {
      if (left != null) {
        // only segments overlapping the common range of both numbers are examined
        if (right.getX() >= maxLeft && left.getX() <= minRight) {
          sup = Math.max(sup, other.getMaxCrossingWithLine(left, right));
          // Y never exceeds 1, so reaching 1.0 ends the search early.
          if (1.0 == sup) break;
        }
      }
      left = right;
    }
    return sup;
  }

  //auxiliary function for getIntersectionHeight
  private double getMaxCrossingWithLine(Point left, Point right) {
    // Runs over other's points; the segment passed in belongs to the caller. Reversed segments are
    // only printed, not skipped.
    double sup = 0.0;
    Point oleft = null;
    for (Point oright : points) {
      if (oleft != null) {
        //examination if section boundaries of the two functions intersects
        if ((left.getX() > oright.getX()) || (right.getX() < oleft.getX())) { /* boundaries does not intersect*/ } else {
          if (left.getX() > right.getX()) {
            System.out.println("######## Left on the Right: l: " + left + " r: " + right);
          }
          if (oleft.getX() > oright.getX()) {
            System.out.println("######## Left on the Right: l: " + oleft + " r: " + oright + " in: " + this);
          }

          Point cross = getMaxCrossing(left, right, oleft, oright);
          //Updating the final return value
          if (cross != null) {
            sup = Math.max(sup, cross.getY());
            if (1.0 == sup) break;
          }
        }
      }
      oleft = oright;
    }
    return sup;
  }

  /**
   * supremum of intersection of this number and crisp Membership other
   *
   * @param other crisp membership, whose membership value is used as X
   * @return value of this number at the membership value of other, 0 if outside
   */
  public double getIntersectionHeight(SimpleFuzzyMembership other) {
    Point last = null;
    for (Iterator<Point> pit = points.iterator(); pit.hasNext();) {
      Point point = pit.next();
      if (last != null) {
        // other.membership serves as an X position; the Y at the first segment covering it is
        // returned, 0.0 if none does.
        if (last.getX() <= other.membership && point.getX() >= other.membership) {
          return getLinearFunctionValueAtPoint(last, point, other.membership);
        }
      }
      last = point;
    }
    return 0.0;
  }


  @Override
  public void applyChangesToShape() {
    // shape is given directly by the points
  }


  @Override
  public int compareWithCoefficient(double coeff, IterativeFuzzyMembership other) {
    FuzzyNumberMembership<MemberObject> shifted = shiftByMultiplication(coeff);
    return shifted.compareTo(other);
  }


  protected FuzzyNumberMembership<MemberObject> shiftByMultiplication(double coeff) {
    ArrayList<Point> np = new ArrayList<Point>();
    for (Point point : points) {
      // Scales X only, clamped to [0, 1] by Point; with coeff 2, (0.3,1) becomes (0.6,1) and
      // (0.7,0) becomes (1,0). The null set keeps the copy out of any set.
      np.add(new Point(point.getX() * coeff, point.getY()));
    }
    return new FuzzyNumberMembership<MemberObject>(member, null, np.toArray(new Point[np.size()]));
  }

  @Override
  public int compareTo(Object o) {
    // Anything ranks above null, which pickBestMember relies on.
    if (o == null) return 1;
    if (o instanceof SimpleFuzzyMembership) {
      SimpleFuzzyMembership<MemberObject> sfm = (SimpleFuzzyMembership<MemberObject>)o;
      // Equal centers yield 1, so this branch never returns 0.
      if (sfm.getMembershipFunctionCenter() <= getCenter()) {
        return 1;
      } else return -1;
    } else if (o instanceof FuzzyNumberMembership) {
      FuzzyNumberMembership<MemberObject> fnm = (FuzzyNumberMembership<MemberObject>)o;

      // Disjoint supports decide directly by position.
      if (fnm.getMax().getX() < getMin().getX()) return 1;
      else if (fnm.getMin().getX() > getMax().getX()) return -1;

      //getting area under Second function but only to the CENTER of this one
      double othersSurfaceUnder = fnm.getSurfaceUnder(getCenter());
      //getting area under this function but only to the CENTER of Second one
      double mySurfaceUnder = getSurfaceUnder(fnm.getCenter());

      // More of other's area lying left of this center means other sits further left, so this
      // ranks higher.
      if (othersSurfaceUnder > mySurfaceUnder) return 1;
      else if (mySurfaceUnder == othersSurfaceUnder) return 0;
      return -1;
    } else throw new ClassCastException("Can not compare with this class: " + o.getClass().getName());
  }
}
