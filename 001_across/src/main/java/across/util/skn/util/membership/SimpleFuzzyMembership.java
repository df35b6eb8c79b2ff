package across.util.skn.util.membership;

import across.util.skn.util.FuzzySet;

/**
 * Membership given by one degree in [0, 1]; samples set it to their average.
 * @param <MemberObject> type of the member object
 */
public class SimpleFuzzyMembership<MemberObject> extends IterativeFuzzyMembership<MemberObject> {

  protected double membership = 0.5;

  public SimpleFuzzyMembership(MemberObject member, FuzzySet set) {
    super(member, set);
  }

  public void setMembership(double membership) {
    this.membership = membership;
  }

  @Override
  public boolean isMember() {
    return membership > 0.0;
  }

  @Override
  public boolean isCoreMember() {
    return membership == 1.0;
  }

  @Override
  public double getMembershipFunctionCenter() {
    return membership;
  }

  @Override
  public double getMembershipFunctionUncertainity() {
    return Math.sqrt(getVariance());
  }

  @Override
  public int compareTo(Object other) {
    // Anything ranks above null, which FuzzySet.pickBestMember relies on.
    if (other == null) return 1;
    return Double.compare(membership, ((MembershipInterface) other).getMembershipFunctionCenter());
  }

  @Override
  protected void applyChangesToShape() {
    membership = avg;
  }

  @Override
  public int compareWithCoefficient(double coeff, IterativeFuzzyMembership other) {
    return Double.compare(membership * coeff, other.getMembershipFunctionCenter());
  }
}
