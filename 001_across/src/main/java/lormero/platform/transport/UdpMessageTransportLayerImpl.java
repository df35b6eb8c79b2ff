/*
 * Sends messages as numbered UDP datagram fragments and, on its own receiving thread, rebuilds
 * incoming fragments and hands each complete message to the local receiver that its address names.
 * transmitMessage serializes into one shared direct buffer, puts a recipient header in front and
 * sends the fragments in order. Each fragment starts with an 8-byte header of message id, payload
 * size, index and count. run loops on a blocking receive, keys fragments by sender host, port and
 * message id, and keeps partial messages and recently abandoned ids in two timestamp-ordered
 * circular lists that clearQueues expires. stopMessageTransport closes the channel and waits until
 * run has left its loop.
 */
package lormero.platform.transport;

import lormero.container.MessageReceiver;
import lormero.container.library.ClassLoaderOwner;
import lormero.container.transport.Address;
import lormero.ontology.Message;
import lormero.platform.Platform;
import lormero.platform.thread.LormeroThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.HashMap;

/**
 * Sending state (output buffer, message counter, address cache) is guarded by the synchronized
 * transmitMessage. Reassembly state (both maps and both lists) is touched only by the receiving
 * thread inside run.
 */
class UdpMessageTransportLayerImpl implements MessageTransportLayerImpl ,Runnable{

    /**
     * Four unsigned 16-bit fields: message id, fragment payload size, fragment index and fragment
     * count, written and read in that order.
     */
    private static final int MESSAGE_FRAGMENT_HEADER_LENGTH = 2 + 2 + 2 + 2;
    /**
     * A partial message whose latest fragment arrived more than this long ago is dropped and its
     * id ignored.
     */
    private static final long WAIT_FOR_MSG_MILLIS = 3 * 1000;
    /**
     * How long an abandoned or undeliverable id stays ignored after its last matching fragment.
     */
    private static final long HOLD_IGNORE_INFO_FOR_MILLIS = 30 * 1000;
    private final int udpSocketBufferSize;
    private final int mtu;
    /**
     * Payload bytes per fragment. It is also written as the fragment size field, so receivers
     * place fragment i at offset i times this value.
     */
    private final int usefullMsgPartContentSize;
    private final int port;
    /**
     * Set by stopMessageTransport and polled by run at the top of each loop pass.
     */
    private boolean stop;
    private Object stopLock = new Object();
    /**
     * Set by run under stopLock as it exits; stopMessageTransport waits for it.
     */
    private boolean finished;


    private DatagramChannel socketChannel;
    private DatagramSocket socket;
    private final Thread receivingThread;
    private ByteBuffer outputBuffer;
    private ByteBufferOutputStream outputStream;
    /**
     * Resolved socket address per target platform address, filled lazily by transmitMessage so
     * each host name is resolved once.
     */
    private final HashMap<Address, InetSocketAddress> socketAddress = new HashMap<Address, InetSocketAddress>();
    /**
     * Only the low 16 bits reach the wire, so ids repeat every 65536 messages.
     */
    private int outgoingMessageID = 0;
    /**
     * Ids whose further fragments must be dropped, each mapped to its node in the circular list
     * headed by msgToIgnoreHead.
     */
    private HashMap<String, MsgToIgnore> msgToIgnore = new HashMap<String, MsgToIgnore>();
    private MsgToIgnore msgToIgnoreHead = null;
    /**
     * Partial messages keyed by sender host, port and id, each also linked into the list headed by
     * incompleteMsgHead.
     */
    private HashMap<String, IncompleteMsg> incompleteMsg = new HashMap<String, IncompleteMsg>();
    private IncompleteMsg incompleteMsgHead = null;

    UdpMessageTransportLayerImpl(int _port, int mtu) throws IOException {
        port = _port;
        this.mtu = mtu;
        // Subtracts 20 and 8 bytes for minimal IPv4 and UDP headers and 8 for the fragment header,
        // so an MTU of 1500 leaves 1464 payload bytes per datagram.
        usefullMsgPartContentSize = mtu - 20 - 8 - MESSAGE_FRAGMENT_HEADER_LENGTH;
        // Room for twenty full datagrams, e.g. 30000 bytes for an MTU of 1500.
        udpSocketBufferSize = mtu * 20;
        stop = false;
        finished = false;

        // Blocking mode makes receive in run wait for a datagram.
        socketChannel = DatagramChannel.open();
        socketChannel.configureBlocking(true);
        socket = socketChannel.socket();
        socket.setBroadcast(false);
		// Requests the low-delay and high-throughput type-of-service bits of the IP header.
		socket.setTrafficClass( 0x10 | 0x08);
        socket.setReuseAddress(false);
        socket.setSendBufferSize(udpSocketBufferSize);
        // 512 KiB of kernel buffering for datagrams that arrive while the receiving thread is
        // busy.
        socket.setReceiveBufferSize(524288);

        socket.bind(new InetSocketAddress(port));

        // Initial capacity; transmitMessage doubles it whenever serialization overflows.
        allocateOutputBuffer(65536);


        // Each list uses a sentinel node that links to itself when empty. The sentinel's next is
        // the oldest entry and its prev the newest, which lets clearQueues stop at the first entry
        // that is still young enough.
        msgToIgnoreHead = new MsgToIgnore(null);
        msgToIgnoreHead.next = msgToIgnoreHead;
        msgToIgnoreHead.prev = msgToIgnoreHead;
        incompleteMsgHead = new IncompleteMsg(null, 0, 0, 0);
        incompleteMsgHead.next = incompleteMsgHead;
        incompleteMsgHead.prev = incompleteMsgHead;

        // Receiving starts inside the constructor, so the channel and both sentinels must be set
        // up above before start.
        receivingThread = LormeroThreadPool.getThread(Platform.getPlatformThreadGroup(), this, "UDP Message transport: Receiving Thread");
        receivingThread . setPriority(Math.min(Thread.NORM_PRIORITY + 2, Thread.MAX_PRIORITY));
        receivingThread.start();
    }

    /**
     * Replaces both the buffer and the stream wrapping it, so the stream always writes into the
     * current buffer.
     */
    private void allocateOutputBuffer(int capacity) throws IOException {
        outputBuffer = ByteBuffer.allocateDirect(capacity);
        outputStream = new ByteBufferOutputStream(outputBuffer);
    }

    /**
     * Pairs the local host's looked-up address with the bound port, since the socket itself is
     * bound to the wildcard address.
     */
    public InetSocketAddress getLocalAddress() throws UnknownHostException {
        return new InetSocketAddress(InetAddress.getLocalHost(), socket.getLocalPort());
    }

    /**
     * Closing the channel makes the blocked receive in run throw an IOException, so the loop sees
     * stop and sets finished. wait releases stopLock so run can take it and notify. Interrupts are
     * swallowed, so the caller returns only after run has finished.
     */
    public void stopMessageTransport() {
        synchronized (stopLock) {
            stop = true;
            try {
                socketChannel.close();
            } catch (IOException e) {}
            while (!finished) {
                try {
                    stopLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Big-endian, keeping only the low 16 bits of v; readShort returns the value unsigned, so
     * 0xABCD comes back as 43981 and never negative.
     */
    static void writeShort(int v, ByteBuffer outputBuffer) {
        outputBuffer.put((byte) (v >>> 8));
        outputBuffer.put((byte) v);
    }

    /**
     * Big-endian four-byte write, matched by readInt.
     */
    static void writeInt(int v, ByteBuffer outputBuffer) {
        outputBuffer.put((byte) (v >>> 24));
        outputBuffer.put((byte) (v >>> 16));
        outputBuffer.put((byte) (v >>> 8));
        outputBuffer.put((byte) v);
    }

    static int readShort(ByteBuffer inputBuffer) {
        int retVal = 0; // High-order byte comes first
        retVal |= (inputBuffer.get() & 0xff) << 8;
        retVal |= (inputBuffer.get() & 0xff);
        return retVal;
    }

    static int readInt(ByteBuffer inputBuffer) {
        int retVal = 0; // High-order byte comes first
        retVal |= (inputBuffer.get() & 0xff) << 24;
        retVal |= (inputBuffer.get() & 0xff) << 16;
        retVal |= (inputBuffer.get() & 0xff) << 8;
        retVal |= (inputBuffer.get() & 0xff);

        return retVal;
    }

    /**
     * Serializes m once and sends it as ceil((message length + recipient header) / payload size)
     * fragments to the receiver's platform. Returns the serialized bytes, or null when
     * needMessageCopy is false, and the total bytes sent including fragment headers. Synchronized
     * because the output buffer and message counter are shared by all callers.
     */
    public synchronized Object[] transmitMessage(Message m, boolean needMessageCopy) throws IOException {
        byte[] binaryMsg = null;
        int msgSize = 0;


        // The recipient header is a 2-byte length, the address text bytes and the 4-byte
        // serialized length. The message is written after room for that header and the first
        // fragment header.
        byte[] receiver = m.getReceiver().toString().getBytes();
        int msgHeaderLength = 2 + receiver.length + 4;
        int initMsgPosition = MESSAGE_FRAGMENT_HEADER_LENGTH + msgHeaderLength;
        int msgLength = 0;
        boolean ok = false;
        outputBuffer.clear();
        // On overflow the buffer is replaced by one twice as large and serialization restarts from
        // scratch, so a 100000-byte message that overflows 65536 bytes succeeds in the 131072-byte
        // buffer on the second pass.
        while (!ok) {
            try {
                outputBuffer.position(initMsgPosition);
                m.serialize(outputStream);
                msgLength = outputBuffer.position() - initMsgPosition;
                if (needMessageCopy) {
                    binaryMsg = new byte[msgLength];
                    outputBuffer.position(initMsgPosition);
                    outputBuffer.get(binaryMsg);
                }
                ok = true;
            } catch (BufferOverflowException ex) {
                allocateOutputBuffer(outputBuffer.capacity() * 2);
            } catch (IOException ex) {
                MessageTransport.logger.severe("Message encoding error " + ex);
                throw ex;
            }
        }

        // The recipient header fills the gap left before the serialized message, making the
        // payload one contiguous run starting at byte 8.
        outputBuffer.position(MESSAGE_FRAGMENT_HEADER_LENGTH);
        writeShort(receiver.length, outputBuffer);
        outputBuffer.put(receiver);
        writeInt(msgLength, outputBuffer);
        int toTransmit = msgLength + msgHeaderLength;
        // Example: with 1464 bytes per fragment, toTransmit 3000 gives 3 fragments. The last
        // carries 3000 - 2928 = 72 payload bytes, 80 with its header, and msgSize is 3000 + 3 * 8
        // = 3024.
        int numberOfFragments = (int)Math.ceil((double)toTransmit / usefullMsgPartContentSize);

        msgSize = toTransmit + (numberOfFragments * MESSAGE_FRAGMENT_HEADER_LENGTH);

        Address targetPlatformAddress = m.getReceiver().derivePlatformAddress();

        InetSocketAddress targetSocketAddress = socketAddress.get(targetPlatformAddress);
        if ( targetSocketAddress == null) {
            targetSocketAddress = new InetSocketAddress(targetPlatformAddress.getHost(), targetPlatformAddress.getPort());
            socketAddress.put(targetPlatformAddress, targetSocketAddress);
        }

        // Fragment i's header is written at i times the payload size, over the last 8 payload
        // bytes of fragment i - 1. This works only because fragments go out in ascending order and
        // each is sent before the next header overwrites its tail.
        for (int i = 0; i < numberOfFragments; i++) {
            int fragmentStart = i * usefullMsgPartContentSize;
            int dataToSent; // fragment including fragment header
            if (i != numberOfFragments - 1) {
                dataToSent = MESSAGE_FRAGMENT_HEADER_LENGTH + usefullMsgPartContentSize;
            } else {
                dataToSent = MESSAGE_FRAGMENT_HEADER_LENGTH + (toTransmit - ((numberOfFragments - 1) * usefullMsgPartContentSize));
            }
            outputBuffer.position(fragmentStart);
            writeShort(outgoingMessageID, outputBuffer);
            writeShort(usefullMsgPartContentSize, outputBuffer);
            writeShort(i, outputBuffer);
            writeShort(numberOfFragments, outputBuffer);
            outputBuffer.position(fragmentStart);
            // The limit set here is still in force when the next header is written, and that
            // header ends exactly at this limit.
            outputBuffer.limit(fragmentStart + dataToSent);

            socketChannel.send(outputBuffer, targetSocketAddress);

            // A datagram is sent whole or not at all; if nothing went out, the loop yields and
            // retries until the fragment is consumed.
            while(outputBuffer.remaining()>0){
                Thread.yield();
                socketChannel.send(outputBuffer, targetSocketAddress);
            }
        }

        // Incremented only after every fragment is out, so all fragments of one message share the
        // id.
        outgoingMessageID++;

        return new Object[]{binaryMsg, msgSize};

    }

    /**
     * A hit refreshes the entry's timestamp and relinks it just before the sentinel as the newest.
     * An id therefore stays ignored for as long as its fragments keep arriving.
     */
    private boolean testIfIgnore(String msgId) {
        MsgToIgnore mti;
        // check if we should ignore the message
        if ((mti = msgToIgnore.get(msgId)) != null) {
            // we should ignore it
            mti.timestamp = System.currentTimeMillis();
            // move it to the top of the timestamp queue
            mti.prev.next = mti.next;
            mti.next.prev = mti.prev;
            msgToIgnoreHead.prev.next = mti;
            mti.prev = msgToIgnoreHead.prev;
            mti.next = msgToIgnoreHead;
            msgToIgnoreHead.prev = mti;

            return true;
        }
        // not to be ignored simply return false

        return false;
    }

    /**
     * Appends at the tail, just before the sentinel, so list order matches insertion and refresh
     * time.
     */
    private void addToIgnore(String msgId) {
        // mark the message as ignored
        MsgToIgnore mti = new MsgToIgnore(msgId);
        msgToIgnore.put(msgId, mti);
        mti.timestamp = System.currentTimeMillis();
        msgToIgnoreHead.prev.next = mti;
        mti.prev = msgToIgnoreHead.prev;
        mti.next = msgToIgnoreHead;
        msgToIgnoreHead.prev = mti;
    }

    /**
     * Returns the partial message for the key, or null. A hit is refreshed and moved to newest, so
     * the 3-second timeout counts from the latest fragment, not the first.
     */
    private IncompleteMsg testIfKnown(String msgId) {
        IncompleteMsg im;
        if ((im = incompleteMsg.get(msgId)) != null){
            im.timestamp = System.currentTimeMillis();
            im.prev.next = im.next;
            im.next.prev = im.prev;
            incompleteMsgHead.prev.next = im;
            im.prev = incompleteMsgHead.prev;
            im.next = incompleteMsgHead;
            incompleteMsgHead.prev = im;

            return im;
        }

        return null;
    }

    private void addToIncomplete(IncompleteMsg im) {

        incompleteMsg.put(im.msgId, im);
        im.timestamp = System.currentTimeMillis();
        incompleteMsgHead.prev.next = im;
        im.prev = incompleteMsgHead.prev;
        im.next = incompleteMsgHead;
        incompleteMsgHead.prev = im;
    }

    /**
     * Unlinks without touching the ignore list; callers that abandon a message add the id to it
     * themselves.
     */
    private void removeFromIncomplete(IncompleteMsg im) {
        im.prev.next = im.next;
        im.next.prev = im.prev;

        incompleteMsg.remove(im.msgId);
    }

    /**
     * Runs before every blocking receive, so expiry happens only when the loop wakes for a
     * datagram. Stale partial messages move to the ignore list so their late fragments are not
     * taken as a new message.
     */
    private void clearQueues() {
        long curTime = System.currentTimeMillis();

        IncompleteMsg im;
        // remove old incomplete messages
        long msgFrom = curTime - WAIT_FOR_MSG_MILLIS;
        // Walks from the oldest entry and stops at the first young one, relying on the list being
        // in timestamp order.
        while((im = incompleteMsgHead.next) != incompleteMsgHead
                && im.timestamp < msgFrom){
            removeFromIncomplete(im);
            addToIgnore(im.msgId);
        }

        MsgToIgnore mti;
        // unignore old messages
        long ignoreFrom = curTime - HOLD_IGNORE_INFO_FOR_MILLIS;
        while((mti = msgToIgnoreHead.next) != msgToIgnoreHead
                && mti.timestamp < ignoreFrom){
            mti.prev.next = mti.next;
            mti.next.prev = mti.prev;
            msgToIgnore.remove(mti.msgId);
        }
    }

    /**
     * Checks a fragment header against the payload actually received. The size and count must be
     * positive and the index below the count. Their product must stay below Integer.MAX_VALUE so
     * the reassembly buffer size cannot overflow. The first fragment must hold the 2-byte
     * recipient length, and every fragment but the last must be exactly full. E.g. size 1464 with
     * count 3 accepts 1464 bytes at indices 0 and 1 and at most 1464 at index 2.
     */
    private boolean isValidFragment(int fragmentSize, int fragmentPosition, int totalFragments, int payloadLength) {
        // every platform sends fragments of usefullMsgPartContentSize (one MTU), so a larger one is no real message
        if (fragmentSize <= 0 || fragmentSize > usefullMsgPartContentSize || totalFragments <= 0 || fragmentPosition >= totalFragments) {
            return false;
        }
        if ((long) fragmentSize * totalFragments >= Integer.MAX_VALUE) {
            return false;
        }
        if (fragmentPosition == 0 && payloadLength < 2) {
            return false;
        }
        if (fragmentPosition < totalFragments - 1) {
            return payloadLength == fragmentSize;
        }
        return payloadLength <= fragmentSize;
    }

    /**
     * Expects inputBuffer positioned at the 4-byte message length, and cuts the limit to the
     * message end so the stream over the same buffer stops there. Delivers the message, then
     * forwards a copy of its bytes when the destination transport asks for one and the message
     * does not forbid it. Any failure is logged and the message dropped.
     */
    private void parseMsg(lormero.container.transport.MessageTransport destinationMt, MessageReceiver receiver,
        ByteBuffer inputBuffer, InputStream inputStream){
        try {
            int msgLength = readInt(inputBuffer);
            inputBuffer.limit(inputBuffer.position() + msgLength);
            boolean needIncomingMessageCopy = destinationMt.requestIncomingMessageCopy();

            Message m = null;

            byte[] binaryMsg = null;

            // Kept so the raw bytes can be copied after deserialization has moved the position.
            int startp = inputBuffer.position();
            m = Message.deserialize(inputStream, (ClassLoaderOwner) receiver);

            if (needIncomingMessageCopy && !m.getDoNotSniff()) {
                // copy from the backing array when available, otherwise reread the buffer
                if (inputBuffer.hasArray()) {
                    binaryMsg = new byte[msgLength];
                    // IncompleteMsg buffers come from ByteBuffer.allocate, so array index and
                    // buffer position coincide.
                    System.arraycopy(inputBuffer.array(), startp, binaryMsg, 0, msgLength);
                } else {
                    // The direct receive buffer has no array, so the bytes are read again through
                    // the buffer.
                    inputBuffer.position(startp);
                    binaryMsg = new byte[msgLength];
                    inputBuffer.get(binaryMsg);
                }
            }
            receiver.incomingMessage(m);
            if (binaryMsg != null ||
                    (needIncomingMessageCopy && !m.getDoNotSniff())) {
                destinationMt . sendIncomingMessageCopy(m, binaryMsg);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            MessageTransport.logger.severe("Error parsing received message: " + ex);
        }
    }

    /**
     * A single 64 KiB direct buffer and its stream are reused for every datagram, so each
     * fragment's bytes must be copied out or parsed before the next receive.
     */
    public void run() {
        ByteBuffer inputBuffer = ByteBuffer.allocateDirect(65536); // enough for any datagram
        ByteBufferInputStream inputStream = new ByteBufferInputStream(inputBuffer);

        while (!stop) {
            try {
                clearQueues();

                inputBuffer.clear();
                InetSocketAddress sender = (InetSocketAddress)socketChannel.receive(inputBuffer);
                inputBuffer.flip();
                // Datagrams too short for a fragment header are dropped.
                if (inputBuffer.remaining() < MESSAGE_FRAGMENT_HEADER_LENGTH) {
                    continue;
                }
                int fragmentMsgId = readShort(inputBuffer);
                // Scoped to the sender's host and port, since each sending transport numbers its
                // own messages.
                String msgId = sender.getAddress().getHostAddress() + ":" + sender.getPort() + ":" + fragmentMsgId;

                if (!testIfIgnore(msgId)) {
                    // !ignoring message, test if already known

                    IncompleteMsg im;

                    if ((im = testIfKnown(msgId)) != null) {
                        // add fragment to message
                        inputBuffer.position(2);
                        // Position 2 skips the id already read. Size and count must equal those of
                        // the first fragment seen for this key, and a repeated index is dropped so
                        // parsedFragments counts distinct fragments.
                        int knownFragmentSize = readShort(inputBuffer);
                        int fragmentPosition = readShort(inputBuffer);
                        int knownTotalFragments = readShort(inputBuffer);
                        if (knownFragmentSize != im.fragmentSize || knownTotalFragments != im.totalFragments
                                || !isValidFragment(knownFragmentSize, fragmentPosition, knownTotalFragments, inputBuffer.remaining())
                                || im.fragmentReceived[fragmentPosition]) {
                            continue;
                        }

                        // put remaining bytes into the proper place in the byte array used by the message fragment
                        // (not possible to do using block ByteBuffer)
                        inputBuffer.position(MESSAGE_FRAGMENT_HEADER_LENGTH);
                        // Payload of fragment k lands at k times the fragment size, rebuilding the
                        // contiguous payload the sender split.
                        inputBuffer.get(im.msgBufferArray, fragmentPosition * im.fragmentSize, inputBuffer.remaining());
                        im.fragmentReceived[fragmentPosition] = true;
                        im.parsedFragments++;

                        // Complete once every index has been seen; the buffer now begins with the
                        // recipient length, address and message length.
                        if (im.parsedFragments == im.totalFragments){

                            // the message is complete
                            MessageReceiver receiver = im.receiver;
                            lormero.container.transport.MessageTransport destinationMt = im.destinationMt;

                            // Receiver is still null when the first fragment did not arrive first
                            // or its recipient did not fit, so the recipient is resolved from the
                            // rebuilt buffer now.
                            if (receiver == null) {

                                int recipientLength = im.recipientLength;
                                // -1 marks a message created from a later fragment, so the length
                                // has not been read yet; msgBuffer is still at position 0.
                                if (recipientLength < 0){
                                    recipientLength = readShort(im.msgBuffer);
                                } else {
                                    im.msgBuffer.position(2);
                                }
                                // A recipient length beyond the rebuilt data cannot be routed, so
                                // the message is dropped and its id ignored.
                                if (recipientLength > im.msgBuffer.remaining()) {
                                    removeFromIncomplete(im);
                                    addToIgnore(im.msgId);
                                    continue;
                                }
                                byte[] recBytes = new byte[recipientLength];
                                im.msgBuffer.get(recBytes);
                                Address receiverAddress = Address.getAddress(new String(recBytes));
                                // parsing the ending, so get the recipient
                                synchronized (MessageTransport.containerMT) {
                                    destinationMt = MessageTransport.containerMT.get(receiverAddress.getContainerName());
                                }
                                if (destinationMt != null) {
                                    receiver = destinationMt.getMessageReceiver(receiverAddress);
                                    if (receiver == null && Platform.SHOW_UNDELIVERED_MESSAGES) {
                                        MessageTransport.logger.warning(destinationMt.getContainerAddress().getContainerName() + ": Receiver not found: " + receiverAddress);
                                    }
                                } else {
                                    if (Platform.SHOW_UNDELIVERED_MESSAGES) {
                                        MessageTransport.logger.warning("Target local container not found: " + receiverAddress);
                                    }
                                    // ignoring
                                }
                            } else {
                                // message has already received its beginning - put it back to the correct position
                                im.msgBuffer.position(2 + im.recipientLength);
                            }

                            // Both branches leave msgBuffer at the 4-byte message length that
                            // parseMsg expects; when no receiver was found the message is dropped.
                            if(receiver != null){

                                // A new stream over this message's own buffer, since the shared
                                // inputStream reads the receive buffer.
                                ByteBufferInputStream adhocInputStream = new ByteBufferInputStream(im.msgBuffer);
                                parseMsg(destinationMt, receiver, im.msgBuffer, adhocInputStream);

                            }
                            // Removed whether or not delivery happened; the id is not added to the
                            // ignore list here.
                            removeFromIncomplete(im);
                        }
                        continue;

                    } // else -> unknown message

                    // For a new key the position is 2, right after the id, so the remaining header
                    // fields follow.
                    int fragmentSize = readShort(inputBuffer);
                    int fragmentPosition = readShort(inputBuffer);
                    int totalFragments = readShort(inputBuffer);

                    if (!isValidFragment(fragmentSize, fragmentPosition, totalFragments, inputBuffer.remaining())) {
                        continue;
                    }

                    // Only the first fragment carries the recipient, so only it allows routing on
                    // arrival; other first arrivals wait for completion.
                    if (fragmentPosition == 0) {

                        // we have the beginning of the message...
                        // let's try to parse if fully...

                        int recipientLength = readShort(inputBuffer);

                        // Routing now requires the whole address to fit in this fragment;
                        // otherwise the fragment is stored and the recipient read on completion.
                        if (recipientLength + 2 <= fragmentSize && recipientLength <= inputBuffer.remaining()) {
                            byte[] recBytes = new byte[recipientLength];
                            inputBuffer.get(recBytes);
                            Address receiverAddress = Address.getAddress(new String(recBytes));

                            lormero.container.transport.MessageTransport destinationMt;
                            // the fragment contains the whole recipient address
                            synchronized (MessageTransport.containerMT) {
                                destinationMt = MessageTransport.containerMT.get(receiverAddress.getContainerName());
                            }
                            if (destinationMt != null) {
                                MessageReceiver receiver = destinationMt.getMessageReceiver(receiverAddress);
                                if (receiver != null) {

                                    // A one-fragment message is parsed straight from the receive
                                    // buffer, which now sits at the message length after the
                                    // address.
                                    if (totalFragments == 1){
                                        parseMsg(destinationMt, receiver, inputBuffer, inputStream);

                                    } else {
                                        // Rewinding to 8 copies the recipient header too, so the
                                        // rebuilt buffer has the same layout as the sender's
                                        // payload.
                                        inputBuffer.position(MESSAGE_FRAGMENT_HEADER_LENGTH);

                                        im = new IncompleteMsg(msgId, fragmentSize, totalFragments, recipientLength);
                                        im.receiver = receiver;
                                        im.destinationMt = destinationMt;
                                        inputBuffer.get(im.msgBufferArray, fragmentPosition * fragmentSize, inputBuffer.remaining());
                                        im.fragmentReceived[fragmentPosition] = true;
                                        im.parsedFragments++;
                                        addToIncomplete(im);
                                    }
                                } else {
                                    if (Platform.SHOW_UNDELIVERED_MESSAGES) {
                                        MessageTransport.logger.warning(destinationMt.getContainerAddress().getContainerName() + ": Receiver not found: " + receiverAddress);
                                    }
                                    // ignore
                                    addToIgnore(msgId);
                                }
                            } else {
                                if (Platform.SHOW_UNDELIVERED_MESSAGES) {
                                    MessageTransport.logger.warning("Target local container not found: " + receiverAddress);
                                }
                                // ignore
                                addToIgnore(msgId);
                            }

                        } else {
                            inputBuffer.position(MESSAGE_FRAGMENT_HEADER_LENGTH);

                            im = new IncompleteMsg(msgId, fragmentSize, totalFragments, recipientLength);
                            inputBuffer.get(im.msgBufferArray, fragmentPosition * fragmentSize, inputBuffer.remaining());
                            im.fragmentReceived[fragmentPosition] = true;
                            im.parsedFragments++;
                            addToIncomplete(im);

                        }

                    } else {
                        // we have not received the beginning - will postpone parsing
                        // by arrival of the last fragment

                        im = new IncompleteMsg(msgId, fragmentSize, totalFragments, -1);
                        // Created with recipient length -1 and no receiver, so the completion path
                        // reads the recipient from the buffer.
                        inputBuffer.get(im.msgBufferArray, fragmentPosition * fragmentSize, inputBuffer.remaining());
                        im.fragmentReceived[fragmentPosition] = true;
                        im.parsedFragments++;
                        addToIncomplete(im);
                    }
                } // else -> matches ignored message, ignore
            } catch (IOException e) {
                // UDP is connection-less, IOException is expected when the channel is closed
            } catch (RuntimeException | Error e) {
                // the datagram is dropped; the loop goes on so that stopMessageTransport can finish
                MessageTransport.logger.severe("Error handling received datagram: " + e);
            }
        }
        // Wakes stopMessageTransport, which waits on stopLock for finished.
        synchronized (stopLock) {
            finished = true;
            stopLock.notify();
        }
    }

    /**
     * Node of the ignore list; the sentinel has a null id and is never put in the map.
     */
    private static class MsgToIgnore {

        private final String msgId;
        private long timestamp;
        private MsgToIgnore prev, next;

        private MsgToIgnore(String msgId) {
            this.msgId = msgId;
        }
    }

    /**
     * Reassembly state for one keyed message and a node of the incomplete list. receiver and
     * destinationMt are set only when the first fragment was routed on arrival.
     */
    private static class IncompleteMsg {

        private final String msgId;
        private long timestamp;
        private IncompleteMsg prev, next;
        private final int fragmentSize;
        private final int totalFragments;
        private int parsedFragments;
        /**
         * -1 when the first fragment had not arrived at creation time.
         */
        private final int recipientLength;
        private MessageReceiver receiver;
        private lormero.container.transport.MessageTransport destinationMt;
        private final ByteBuffer msgBuffer;
        private final byte[] msgBufferArray;
        /**
         * Marks indices already copied, so duplicates are not counted twice.
         */
        private final boolean[] fragmentReceived;

        private IncompleteMsg(String msgId, int fragmentSize, int totalFragments, int recipientLength) {
            this.msgId = msgId;
            this.parsedFragments = 0;
            this.fragmentSize = fragmentSize;
            this.totalFragments = totalFragments;
            // Room for every fragment at full size plus one byte; 3 fragments of 1464 give 4393
            // bytes.
            int bufSize = fragmentSize * totalFragments + 1;
            this.msgBuffer = ByteBuffer.allocate(bufSize);
            // prevent buffer underflow
            msgBuffer.flip();
            msgBuffer.limit(bufSize);
            // Fragments are copied straight into the backing array, so storing them never moves
            // the buffer's position or limit.
            msgBufferArray = msgBuffer.array();
            fragmentReceived = new boolean[totalFragments];
            this.recipientLength = recipientLength;
            receiver = null;
        }
    }
}
