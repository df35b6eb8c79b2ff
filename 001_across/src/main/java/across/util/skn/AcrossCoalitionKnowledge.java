package across.util.skn;

import across.data.Batch;
import across.data.RequestList;
import across.data.TransportCfp;
import across.util.ListBatchTools;

/**
 * Knowledge of a transport coalition for one CFP: how many goods it took on, delivered and
 * lost. Its trustfulness is the delivered share.
 */
public abstract class AcrossCoalitionKnowledge extends CoalitionKnowledge<TransportCfp> {

    protected long requestedCount;
    protected long completedCount;
    protected long failedCount;
    protected boolean terminated;

    public AcrossCoalitionKnowledge(TransportCfp cfp, Strategy strategy, CommunityKnowledge caller) {
        super(cfp, strategy, caller);
    }

    protected void addRequested(TransportCfp cfp) {
        if (cfp != null) requestedCount += ListBatchTools.getTotalCount(cfp.getTransportBatch());
    }

    @Override
    public double getTrustfulness() {
        return requestedCount == 0 ? 0.0 : Math.min(1.0, (double) completedCount / requestedCount);
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void transportCompleted(Batch batch) {
        completedCount += Math.abs(batch.getCount());
        checkTermination();
    }

    public void transportFailed(Batch batch) {
        failedCount += Math.abs(batch.getCount());
        checkTermination();
    }

    public void transportCompleted(RequestList rl) {
        for (Batch batch : rl.getBatch()) {
            completedCount += Math.abs(batch.getCount());
        }
        checkTermination();
    }

    public void transportFailed(RequestList rl) {
        for (Batch batch : rl.getBatch()) {
            failedCount += Math.abs(batch.getCount());
        }
        checkTermination();
    }

    /**
     * Called after each reported delivery or loss; by default nothing happens.
     */
    protected void checkTermination() {
    }

    /**
     * Ends the coalition once, updating the members' trust with its trustfulness.
     */
    protected void terminate() {
        if (!terminated) {
            terminated = true;
            updateMemberTrust();
        }
    }
}
