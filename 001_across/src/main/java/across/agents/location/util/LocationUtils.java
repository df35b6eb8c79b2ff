package across.agents.location.util;

import across.agents.location.LocationAgent;
import across.data.Batch;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Helpers of the location agent.
 */
public class LocationUtils {
    private static final AtomicLong lastBatchId = new AtomicLong(System.currentTimeMillis());

    /**
     * One CFP batch of the commodity with a new batch id, to be delivered within a day.
     */
    public static Batch prepareGoodsCFPContent(LocationAgent agent, String commodity, long count) {
        Batch b = new Batch();
        b.setBatchid(lastBatchId.incrementAndGet());
        b.setComodityName(commodity);
        b.setCount(count);
        b.setDeliveryTime(agent.getCurrentTime() + agent.getSecondsPerDay());
        return b;
    }
}
