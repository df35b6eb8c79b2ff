package across.agents.transporter.util;

import across.data.Resource;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.util.GoodsConstants;

import java.util.Collection;
import java.util.Map;

/**
 * Helpers of the transporter agent.
 */
public class TransporterUtils {

    /**
     * The capacity per cargo type that carrying the CFP's batches needs, times the factor.
     */
    public static Collection<Resource> getRequestedResources(TransportCfp cfp, double factor) {
        Map<String, Resource> resources = GoodsConstants.getCargoTypesResourceMap();
        for (TransportBatch tb : cfp.getTransportBatch()) {
            Resource r = resources.get(GoodsConstants.resolveType(tb.getComodityName()));
            r.setCapacity(r.getCapacity() + (long) Math.ceil(tb.getCount() * factor));
        }
        return resources.values();
    }
}
