package weldezo.plan;

import java.io.Serializable;

/**
 * A constraint between activities of a rescue plan.
 */
public class PlanConstraint implements Serializable {
}
