/*
 * Passes directory and GIS topic events on to the community knowledge: every newly registered
 * record is reported as a registered agent, every deregistered record as a deregistered one, and
 * content on the VISIBILITY_UPDATES topic updates container visibility. Visible and invisible
 * directory events are ignored. Runnables given to addEvent are handed to the owning event
 * receiver.
 */
package across.util.skn.update;

import across.util.skn.CommunityKnowledge;

import lormero.container.EventReceiver;
import lormero.container.sysservice.directory.DirectoryListener;
import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.ontology.VisibilityUpdate;
import lormero.service.gis.client.GISTopicListener;

public class UpdateListener implements DirectoryListener, GISTopicListener {

	private final CommunityKnowledge ckn;
	private final EventReceiver owner;

	public UpdateListener(CommunityKnowledge ckn, EventReceiver owner) {
		this.ckn = ckn;
		this.owner = owner;
	}

	public void handleNewRegister(String containerName, DirectoryRecord[] records, String matchingFilter) {
		for (int i = 0; i < records.length; i++) {
			DirectoryRecord record = records[i];
			ckn.agentRegistered(record);
		}
	}

	public void handleDeregister(String containerName, DirectoryRecord[] records, String matchingFilter) {
		for (int i = 0; i < records.length; i++) {
			DirectoryRecord record = records[i];
			ckn.agentDeRegistered(record);
		}
	}

	public void handleVisible(String containerName, DirectoryRecord[] records, String matchingFilter) {
	}

	public void handleInvisible(String containerName, DirectoryRecord[] records, String matchingFilter) {
	}

	public void handleTopic(String topic, Object content, String reason) {
		// The topic name matches case-insensitively, and its content is cast, so any other type
		// sent on this topic throws ClassCastException.
		if (topic.equalsIgnoreCase("VISIBILITY_UPDATES")) {
			VisibilityUpdate gi = (VisibilityUpdate) content;
			ckn.updateContainerVisibility( gi.getVisibleContainerAddress() );
		}
	}

	public void addEvent(Runnable e) {
		owner.addEvent( e );
	}

}
