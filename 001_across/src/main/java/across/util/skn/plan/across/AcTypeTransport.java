/*
 * Action type for transport, built from its descriptor string alone.
 */
package across.util.skn.plan.across;

import across.util.skn.plan.ActionType;

public class AcTypeTransport extends ActionType {

	public AcTypeTransport(String descriptor) {
		super( descriptor );
	}
}
