/*
 * Carries one agent message between tasks and transports: the factories fill the header fields,
 * getReply derives the answer, and serialize and deserialize move it through Java serialization,
 * with content classes looked up in the receiving owner's class loader. A per-instance holder
 * counter starts at one and is moved by registerMessageHolder and release. writeString and
 * readString give a null-aware string encoding for custom serialization code.
 */
package lormero.ontology;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import lormero.container.library.ClassLoaderOwner;
import lormero.container.transport.Address;

/**
 * An agent message. Instances come from the factories; a message may be held by several receivers
 * ({@link #registerMessageHolder()}), each of which drops it by {@link #release()}.
 */
public class Message implements Serializable {

    private String performative;
    private String protocol;
    private Object content;
    private Address sender;
    private Address receiver;
    private String reason;
    private String conversationID;
    private boolean doNotSniff;
    /**
     * Transient, so it is not sent; readObject gives each received copy a fresh count of 1.
     */
    private transient AtomicInteger holders = new AtomicInteger(1);

    /**
     * Private so that messages come only from the newInstance factories.
     */
    private Message() {
    }

    public static Message newInstance() {
        return new Message();
    }

    public static Message newInstance(String performative) {
        Message m = new Message();
        m.performative = performative;
        return m;
    }

    public static Message newInstance(String performative, Address sender, Address receiver) {
        Message m = newInstance(performative);
        m.sender = sender;
        m.receiver = receiver;
        return m;
    }

    /** @return a reply addressed back to the sender, in the same conversation, without content */
    public Message getReply() {
        // Sender and receiver swap, so the reply goes back to whoever sent this message; protocol,
        // conversation id and reason carry over, the performative is copied for the caller to
        // change, and content is left null.
        Message m = newInstance(performative, receiver, sender);
        m.protocol = protocol;
        m.conversationID = conversationID;
        m.reason = reason;
        return m;
    }

    public void registerMessageHolder() {
        holders.incrementAndGet();
    }

    /** Drops one holder; a message no holder keeps is left to the garbage collector. */
    public void release() {
        holders.decrementAndGet();
    }

    public void serialize(OutputStream out) throws IOException {
        // A new stream per call writes its own header, matching the single ObjectInputStream that
        // deserialize opens; flushing without closing leaves the caller's stream open.
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(this);
        oos.flush();
    }

    /** Reads a message, resolving content classes through the receiver's class loader. */
    public static Message deserialize(InputStream in, final ClassLoaderOwner owner) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Class.forName with initialize false loads the class without running its static
                // initializers; with no owner, no loader or a failed lookup, the default
                // resolution is used.
                ClassLoader cl = owner == null ? null : owner.getClassLoader();
                if (cl != null) {
                    try {
                        return Class.forName(desc.getName(), false, cl);
                    } catch (ClassNotFoundException ex) {
                        // fall back to the default resolution
                    }
                }
                return super.resolveClass(desc);
            }
        };
        // A stream holding some other object type fails here with ClassCastException.
        return (Message) ois.readObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Field initializers do not run on deserialization, so without this the transient counter
        // would be null.
        holders = new AtomicInteger(1);
    }

    /** Writes a string that may be null. */
    public static void writeString(ObjectOutput out, String s) throws IOException {
        // The flag comes first so that null survives the trip; writeUTF limits the encoded string
        // to 65535 bytes.
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    public static String readString(ObjectInput in) throws IOException {
        // Must read exactly what writeString wrote, in the same order.
        return in.readBoolean() ? in.readUTF() : null;
    }

    public String getPerformative() {
        return performative;
    }

    public void setPerformative(String performative) {
        this.performative = performative;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public Address getSender() {
        return sender;
    }

    public void setSender(Address sender) {
        this.sender = sender;
    }

    public Address getReceiver() {
        return receiver;
    }

    public void setReceiver(Address receiver) {
        this.receiver = receiver;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public boolean getDoNotSniff() {
        return doNotSniff;
    }

    public void setDoNotSniff(boolean doNotSniff) {
        this.doNotSniff = doNotSniff;
    }

    @Override
    public String toString() {
        return "(" + performative + " :sender " + sender + " :receiver " + receiver + " :protocol " + protocol
                + " :conversation-id " + conversationID + " :reason " + reason + " :content " + content + ")";
    }
}
