/*
 * Links one transport action of a plan to the batches assigned to it and prints them as a one-line
 * summary. Batches accumulate in call order across addBatches calls, and nothing removes or merges
 * them.
 */
package across.util.skn.plan.across;

import across.data.TransportBatch;

import java.util.LinkedList;
import java.util.List;

/**
 * A task of a tasked plan: one action with the batches allocated to it.
 */
public class AcTaskTransport {

	protected AcTransport actionReference;
	protected AcPlan plan;
	protected List<TransportBatch> batches = new LinkedList<TransportBatch>();

	public AcTaskTransport(AcTransport actionReference, AcPlan plan) {
		this.actionReference = actionReference;
		this.plan = plan;
	}

	public AcTransport getActionReference() {
		return actionReference;
	}

	public void addBatches(List<TransportBatch> added) {
		// Batches that are already present are appended again, so a repeated call counts them
		// twice.
		batches.addAll(added);
	}

	public List<TransportBatch> getBatches() {
		return batches;
	}

	public String toString() {
		// With descriptor type:A:B and one batch b1 of count 5, the output is "  Task type:A:B
		// [b1: 5]" followed by a newline.
		StringBuilder sb = new StringBuilder("  Task ").append(actionReference.getActionDescriptor());
		for (TransportBatch batch : batches) {
			sb.append(" [").append(batch.getBatchid()).append(": ").append(batch.getCount()).append(']');
		}
		return sb.append('\n').toString();
	}
}
