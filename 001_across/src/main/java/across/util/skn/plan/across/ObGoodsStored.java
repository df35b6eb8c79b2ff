/*
 * Objective that goods are stored at a node, built with the STORAGE descriptor and the node passed
 * twice, then read back as the target.
 */
package across.util.skn.plan.across;

import across.util.skn.plan.Action;
import across.util.skn.plan.Objective;

import java.util.List;

public class ObGoodsStored extends AcTransport implements Objective {

	public ObGoodsStored(String node){
		super ("STORAGE", node,node, 0); 
	}
	
	public ObGoodsStored (List <Action> obd){
		super (obd);
	}
	
	protected String getStorageNode() {
		return getTargetNode();
	}
}
