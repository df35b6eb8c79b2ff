package lormero.platform.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import lormero.ontology.Message;

/** A layer that carries messages to other platforms. */
interface MessageTransportLayerImpl {

    /** @return {byte[] binary message or null when no copy is needed, Integer bytes sent} */
    Object[] transmitMessage(Message m, boolean needMessageCopy) throws IOException;

    void stopMessageTransport();

    InetSocketAddress getLocalAddress() throws UnknownHostException;
}
