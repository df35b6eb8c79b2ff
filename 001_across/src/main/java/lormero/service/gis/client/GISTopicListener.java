package lormero.service.gis.client;

import lormero.container.EventReceiver;

/**
 * Client-side topic subscriber. The service hands every delivery to addEvent.
 */
public interface GISTopicListener extends EventReceiver {

    void handleTopic(String topic, Object content, String reason);
}
