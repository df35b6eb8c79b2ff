package across.util.skn.util;

import across.util.skn.util.membership.Membership;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * @param <MemberObject> Type of object you will present as a member of the set.
 * In addition you have to specify the Membership type to be used when creating Memberships using e.g. addMember method.
 */
public class FuzzySet<MemberObject> {

  /**
   * Holds at most one membership per member object (by equals), which addMember maintains. Order
   * is insertion order.
   */
  protected ArrayList<Membership<MemberObject>> members = new ArrayList<Membership<MemberObject>>();

  /**
   * Removes all set members from the set. Will NOT destroy the members itself!
   */
  public void removeAllMembers() {
    // Replaces the list instead of clearing it, so iterators obtained earlier keep walking the old
    // list. The memberships keep their own set reference.
    members = new ArrayList<Membership<MemberObject>>();
  }

  /**
   * return all member objects with some non-zero Membership to the set
   */
  public List<MemberObject> getAllMembers() {
    List<MemberObject> res = new LinkedList<MemberObject>();
    Membership<MemberObject> membership;
    for (Iterator<Membership<MemberObject>> iterator = members.iterator(); iterator.hasNext();) {
      membership = iterator.next();
      if (membership.isMember()) res.add(membership.getMember());
    }

    return res;
  }

  /**
   * return all member objects that are core set members (having membership equal to 1).
   */
  public List<MemberObject> getAllCoreMembers() {
    List<MemberObject> res = new LinkedList<MemberObject>();
    Membership<MemberObject> membership;
    for (Iterator<Membership<MemberObject>> iterator = members.iterator(); iterator.hasNext();) {
      membership = iterator.next();
      if (membership.isCoreMember()) res.add(membership.getMember());
    }

    return res;
  }

  /**
   * @param alphaLevel
   * @return - list of MemberObjects that belongs to the set with a specified alpha level (membership greater than alphaLevel)
   */
  public List<MemberObject> getAllMembersAbove(Membership<MemberObject> alphaLevel) {
    List<MemberObject> res = new LinkedList<MemberObject>();
    Membership<MemberObject> membership;
    for (Iterator<Membership<MemberObject>> iterator = members.iterator(); iterator.hasNext();) {
      membership = iterator.next();
      // Strictly above: a membership equal to alphaLevel under compareTo is left out.
      if (membership.compareTo(alphaLevel) > 0) {
        res.add(membership.getMember());
      }

    }
    return res;
  }

  /**
   * @param alphaLevel
   * @return - number of MemberObjects that belongs to the set with a specified alpha level (membership greater than alphaLevel)
   */
  public long getMembersCount(Membership<MemberObject> alphaLevel) {
    if (members.size() > 0) {
      long count = 0;
      Membership<MemberObject> membership;
      for (Iterator<Membership<MemberObject>> iterator = members.iterator(); iterator.hasNext();) {
        membership = iterator.next();
        // Counts with the same strict rule as getAllMembersAbove.
        if (membership.compareTo(alphaLevel) > 0) {
          count++;
        }
      }
      return count;
    }
    return 0;
  }

  /**
   * return number of all member objects with some non-zero Membership to the set
   */
  public long getAllMembersCount() {
    if (members.size() > 0) {
      long count = 0;
      Membership<MemberObject> membership;
      for (Iterator<Membership<MemberObject>> iterator = members.iterator(); iterator.hasNext();) {
        membership = iterator.next();
        if (membership.isMember()) count++;
      }
      return count;
    }
    return 0;
  }

  /**
   * return the number of core set members (members having membership equal to 1).
   */
  public long getCoreMembersCount() {
    if (members.size() > 0) {
      long count = 0;
      Membership<MemberObject> membership;
      for (Iterator<Membership<MemberObject>> iterator = members.iterator(); iterator.hasNext();) {
        membership = iterator.next();
        if (membership.isCoreMember()) count++;
      }
      return count;
    }
    return 0;
  }

  /**
   * pick randomly one member of the set and return appropriate MemberObject or null in case that there are no members
   */
  public MemberObject pickRandomMember() {
    if (members.size() > 0) {
      // Draws from all memberships, including those whose isMember() is false, so the result need
      // not be a member.
      long rand = Math.round(Math.floor(Math.random() * members.size()));
      return members.get((int) rand).getMember();
    }
    return null;
  }

  /**
   * return the first member having max value membership.
   * If there are more of them, some are picked
   * @return Best member of the set, or null if the set has no members.
   */
  public MemberObject pickBestMember() {
    Membership<MemberObject> res = null;
    if (members.size() > 0) {
      for (Iterator<Membership<MemberObject>> oit = members.iterator(); oit.hasNext();) {
        Membership<MemberObject> membership = oit.next();
        // The first comparison is against null, so this relies on compareTo(null) being positive.
        // Strict > keeps the earliest of equally good memberships.
        if (membership.compareTo(res) > 0) res = membership;
      }
    }
    if (null == res) return null;
    return res.getMember();
  }

  /**
   * Adds membership of given member based on a specified member object to the set. If already membership of this member is in a set, replaces it!
   * @param membership - membership to be added
   */
  public void addMember(Membership<MemberObject> membership) {
    // Calls the member-object overload, so any membership of an equal member is dropped first.
    // Membership constructors call this, so creating a membership for a set replaces the older
    // one.
    removeMember(membership.getMember());
    members.add(membership);
  }

  /**
   * Removes a specified membership of a member object from the set.
   * @param membership - membership to be removed. The call does not actually destroy the membership, just removes it from the set.
   * @return - true if the membership was found and removed
   */
  public boolean removeMember(Membership<MemberObject> membership) {
    return members.remove(membership);
  }

  /**
   * Removes a membership of a specified member object from the set.
   * @param member - member whose membership has to be removed
   * @return - true if the membership was found and removed
   */
  public boolean removeMember(MemberObject member) {
    Membership membership = getMembership(member);
    if (null != membership) return members.remove(membership);
    return false;
  }

  /**
   * @param queriedMember - object to get the membership
   * @return - the corresponding membership or null if not found
   */
  public Membership<MemberObject> getMembership(MemberObject queriedMember) {
    for (Iterator<Membership<MemberObject>> iterator = members.iterator(); iterator.hasNext();) {
      Membership<MemberObject> membership = iterator.next();
      // Member objects must be non-null, since equals is called on each stored member.
      if (membership.getMember().equals(queriedMember)) return membership;
    }
    return null;
  }

  /**
   * @param queriedMember - object checked it is a member of the set
   * @return - true if queriedMember is member of the set
   */
  public boolean containsMember(MemberObject queriedMember) {
    for (Iterator<Membership<MemberObject>> iterator = members.iterator(); iterator.hasNext();) {
      Membership<MemberObject> membership = iterator.next();
      if (membership.getMember().equals(queriedMember)) return true;
    }
    return false;
  }

  public ListIterator<Membership<MemberObject>> getMembershipIterator() {
    // Live iterator over the internal list; changes made through it bypass the
    // one-membership-per-member rule of addMember.
    return members.listIterator();
  }

}
