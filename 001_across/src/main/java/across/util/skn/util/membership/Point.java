/*
 * Pair of doubles whose coordinates are clamped into [0, 1] when set here; points are ordered by x
 * alone.
 */
package across.util.skn.util.membership;

public class Point extends PairDouble implements Comparable {

  public Point(double x, double y) {
    // Out-of-range inputs are pinned to the nearest bound, so (1.3, -0.2) becomes (1.0, 0.0).
    super(Math.min(Math.max(x, 0.0), 1.0), Math.min(Math.max(y, 0.0), 1.0));
  }

  @Override
  public void setX(double x) {
    this.x = Math.min(Math.max(x, 0.0), 1.0);
  }

  @Override
  public void setY(double y) {
    this.y = Math.min(Math.max(y, 0.0), 1.0);
  }

  public void setXY(double x, double y) {
    this.x = Math.min(Math.max(x, 0.0), 1.0);
    this.y = Math.min(Math.max(y, 0.0), 1.0);
  }

  @Override
  public int compareTo(Object o) {
    if (o instanceof Point) {
      Point p = (Point)o;

      // y is ignored, so (0.5, 0.2) and (0.5, 0.9) compare as 0.
      if (x < p.x) return -1;
      else if (x == p.x) return 0;
      else return 1;
    } else throw new ClassCastException("Can not compare with Point, incompatible type.");
  }


}
