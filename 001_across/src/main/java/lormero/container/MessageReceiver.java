package lormero.container;

import lormero.ontology.Message;

/** Receives messages delivered by the transports. */
public interface MessageReceiver {

    void incomingMessage(Message m);
}
