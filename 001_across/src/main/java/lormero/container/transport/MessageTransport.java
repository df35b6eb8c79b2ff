package lormero.container.transport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import lormero.container.MessageReceiver;
import lormero.ontology.Message;

/**
 * A container's message transport: it knows the container's agents and delivers messages to
 * agents of the same platform directly and to other platforms through the platform transport.
 */
public class MessageTransport {

    private final Address containerAddress;
    private final ConcurrentHashMap<String, MessageReceiver> receivers = new ConcurrentHashMap<String, MessageReceiver>();

    public MessageTransport(Address containerAddress) {
        this.containerAddress = containerAddress;
    }

    public Address getContainerAddress() {
        return containerAddress;
    }

    public void addMessageReceiver(String name, MessageReceiver receiver) {
        receivers.put(name, receiver);
    }

    public void removeMessageReceiver(String name) {
        receivers.remove(name);
    }

    /** @return the agent the address names in this container, or null */
    public MessageReceiver getMessageReceiver(Address address) {
        return address.getName() == null ? null : receivers.get(address.getName());
    }

    /** No sniffer asks for copies of the incoming messages. */
    public boolean requestIncomingMessageCopy() {
        return false;
    }

    public void sendIncomingMessageCopy(Message m, byte[] binary) {
    }

    /** Delivers a message to its receiver. */
    public void send(Message m) throws InvisibleContainerException {
        Address to = m.getReceiver();
        if (to == null) {
            throw new InvisibleContainerException("Message without receiver: " + m);
        }
        if (to.isLocalPlatform()) {
            MessageTransport mt = lormero.platform.transport.MessageTransport.getContainerTransport(to.getContainerName());
            MessageReceiver r = mt == null ? null : mt.getMessageReceiver(to);
            if (r == null) {
                throw new InvisibleContainerException("Receiver not reachable: " + to);
            }
            r.incomingMessage(m);
            return;
        }
        try {
            lormero.platform.transport.MessageTransport.transmit(m);
        } catch (IOException ex) {
            throw new InvisibleContainerException("Cannot reach " + to + ": " + ex);
        }
    }

    /**
     * Delivers one message to several receivers: those of this platform directly, the others by
     * one multicast when the platform has a multicast group, else one by one.
     */
    public void send(Message m, Collection<Address> to) throws InvisibleContainerException {
        ArrayList<Address> remote = new ArrayList<Address>();
        for (Address a : to) {
            if (a.isLocalPlatform() || !lormero.platform.transport.MessageTransport.hasMulticast()) {
                Message copy = to.size() == 1 ? m : copy(m);
                copy.setReceiver(a);
                send(copy);
            } else {
                remote.add(a);
            }
        }
        if (!remote.isEmpty()) {
            try {
                lormero.platform.transport.MessageTransport.transmit(m, remote);
            } catch (IOException ex) {
                throw new InvisibleContainerException("Cannot reach " + remote + ": " + ex);
            }
        }
    }

    private static Message copy(Message m) {
        Message c = Message.newInstance(m.getPerformative(), m.getSender(), m.getReceiver());
        c.setProtocol(m.getProtocol());
        c.setContent(m.getContent());
        c.setReason(m.getReason());
        c.setConversationID(m.getConversationID());
        c.setDoNotSniff(m.getDoNotSniff());
        return c;
    }
}
