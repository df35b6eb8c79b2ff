package lormero.service.gis.server;

import lormero.container.EventReceiver;
import lormero.container.transport.Address;

/**
 * Server-side topic subscriber that is not told about logins and logouts. The service hands every
 * delivery to addEvent, so the listener picks the thread that runs it.
 */
public interface GISTopicServerListenerWithoutLogin extends EventReceiver {

    /**
     * remoteContainerName and remoteClientAddress are null for a topic sent in the server container.
     */
    void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress);
}
