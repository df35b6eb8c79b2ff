package across.util.skn.util.membership;

import across.util.skn.util.FuzzySet;

public abstract class Membership<MemberObject> implements Comparable, MembershipInterface {

  MemberObject member;
  FuzzySet set = null;

  public MemberObject getMember() {
    return member;
  }

  public FuzzySet getSet() {
    return set;
  }

  public Membership(MemberObject member, FuzzySet set) {
    this.member = member;
    this.set = set;
    // Registering replaces any membership of an equal member in the set. This runs before subclass
    // fields are initialized.
    if(set!=null) set.addMember(this);
  }

  /**
   * This form leaves set null and registers nowhere.
   */
  public Membership(MemberObject member) {
    this.member = member;
  }

  /**
   * Sets a specified set as new one for this membership's MemberObject and also adds this membership into this set
   * @param set - new set to be used
   */
  public void setSet(FuzzySet set) {
    if (this.set!=null) this.set.removeMember(this);
    this.set = set;
    // set must be non-null; the old set loses this membership before the new one gains it.
    set.addMember(this);
  }

  /**
   * @param other
   * @return positive value if this is greater than other, 0 if equal and negative value if this is smaller than other.
   * Based on the belongness degrees towards the same specified set.
   */
  @Override
  public abstract int compareTo(Object other);

  /**
   * Asks whether this membership has enough data to answer about isMember() value.
   * By default - true, Override for uncertain Memberships.
   * @return true if there is enough data
   */
  public boolean hasEnoughData() {
    return true;
  }

}
