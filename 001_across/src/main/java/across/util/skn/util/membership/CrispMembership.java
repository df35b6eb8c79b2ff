/*
 * Crisp membership: the degree is only ever set to 0.0 or 1.0, so the member is either fully in
 * the set or fully out.
 */
package across.util.skn.util.membership;

import across.util.skn.util.FuzzySet;

public class CrispMembership<MemberObject> extends SimpleFuzzyMembership<MemberObject> {

  public void setIsMember(boolean isMember) {
    if (isMember) membership = 1.0;
    else membership = 0.0;
  }

  @Override
  public void setMembership(double membership) {
    // Any value below 1.0 becomes 0.0, so 0.99 gives 0.0; only 1.0 or more gives 1.0.
    if (1.0 > membership) this.membership = 0.0;
    else this.membership = 1.0;
  }

  public CrispMembership(MemberObject member, FuzzySet set) {
    super(member, set);
    membership = 1.0;
  }

  public CrispMembership(MemberObject member, FuzzySet set, boolean isMember) {
    super(member, set);
    setIsMember(isMember);
  }
}
