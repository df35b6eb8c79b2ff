package across.util.skn.plan;

/**
 * Marks an action that is a goal state of a plan.
 */
public interface Objective {
}
