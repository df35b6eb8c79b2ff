/*
 * Collects AgentTrustfulness records in a list created on the first get. The explicit no-argument
 * constructor does nothing, so a new instance holds no list until getAgentTrustfulness is called.
 */
package across.data.trust;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Trustfulness implements Serializable {

    private List<AgentTrustfulness> AgentTrustfulness;

    public List<AgentTrustfulness> getAgentTrustfulness() {
        if (AgentTrustfulness == null)
        {
            AgentTrustfulness = new ArrayList<AgentTrustfulness>();
        }
        return this.AgentTrustfulness;
    }

    public void setAgentTrustfulness(List<AgentTrustfulness> trustfulness) {
        AgentTrustfulness = trustfulness;
    }

    public Trustfulness() {

    }

}
