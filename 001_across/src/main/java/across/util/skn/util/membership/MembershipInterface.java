/*
 * Queries each membership answers: whether its member is in the set or in its core, and its
 * function's center and uncertainty.
 */
package across.util.skn.util.membership;

public interface MembershipInterface extends Comparable {
  boolean isMember();

  boolean isCoreMember();

  double getMembershipFunctionCenter();

  double getMembershipFunctionUncertainity();
}
