package across.util;

import across.data.TransportBatch;
import across.data.TransportCfp;

import java.util.List;

/**
 * Helpers for lists of transport batches.
 */
public class ListBatchTools {

    public static long getTotalCount(List<TransportBatch> batches) {
        long total = 0;
        for (TransportBatch batch : batches) {
            total += batch.getCount();
        }
        return total;
    }

    /**
     * A copy of the batch; the source stays untouched.
     */
    public static TransportBatch copyTransportBatch(TransportBatch tb) {
        return copyTransportBatch(tb, tb.getCount());
    }

    /**
     * A copy of the batch with the count replaced.
     */
    public static TransportBatch copyTransportBatch(TransportBatch tb, long count) {
        TransportBatch copy = new TransportBatch();
        copy.setBatchid(tb.getBatchid());
        copy.setComodityName(tb.getComodityName());
        copy.setCount(count);
        copy.setStart(tb.getStart());
        copy.setStartAddress(tb.getStartAddress());
        copy.setStartTime(tb.getStartTime());
        copy.setTarget(tb.getTarget());
        copy.setTargetAddress(tb.getTargetAddress());
        copy.setTargetTime(tb.getTargetTime());
        return copy;
    }

    /**
     * The start of the CFP's first batch, or null when it has none.
     */
    public static String getTransportCfpStart(TransportCfp cfp) {
        return cfp.getTransportBatch().isEmpty() ? null : cfp.getTransportBatch().get(0).getStart();
    }

    /**
     * The target of the CFP's first batch, or null when it has none.
     */
    public static String getTransportCfpTarget(TransportCfp cfp) {
        return cfp.getTransportBatch().isEmpty() ? null : cfp.getTransportBatch().get(0).getTarget();
    }
}
