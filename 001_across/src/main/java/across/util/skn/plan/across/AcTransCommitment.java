/*
 * Records that the owner of a known resource is committed to one transport batch, keeping the
 * resource and the batch so that toString can print the resource ID with the batch ID and count.
 */
package across.util.skn.plan.across;

import across.data.TransportBatch;
import across.util.skn.plan.Commitment;
import across.util.skn.plan.ResourceKnowledge;
import across.util.skn.util.membership.SimpleFuzzyMembership;

public class AcTransCommitment extends Commitment {
	private TransportBatch batch;
	private ResourceKnowledge resource;

	public AcTransCommitment(ResourceKnowledge rk, TransportBatch tb) {
		// The commitment's owner is taken from the resource, so rk must not be null.
		super( rk.getResourceOwner() );
		this.resource = rk;
		this.batch = tb;
	}

	@Override
	public SimpleFuzzyMembership getCompleted() {
		return null;
	}
	
	@Override
	public String toString() {
		return new StringBuilder( String.valueOf( this.resource.getResourceID() ) ).append(" Batch: ")
					.append( batch.getBatchid() ).append( " count: ").append( batch.getCount() ).toString();
	}

	public TransportBatch getBatch() {
		return batch;
	}
}
