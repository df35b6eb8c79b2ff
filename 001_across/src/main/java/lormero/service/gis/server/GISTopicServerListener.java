package lormero.service.gis.server;

import lormero.container.transport.Address;

/**
 * Server-side topic subscriber that is also told when a container (or a local subscriber, with a
 * null name) starts and stops subscribing to its topic.
 */
public interface GISTopicServerListener extends GISTopicServerListenerWithoutLogin {

    void handleLoginTopic(String topic, String remoteContainerName, Address remoteContainerAddress);

    void handleLogoutTopic(String topic, String remoteContainerName);
}
