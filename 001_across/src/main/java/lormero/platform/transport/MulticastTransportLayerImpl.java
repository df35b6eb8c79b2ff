/*
 * Sends and receives framework messages over IP multicast, splitting each serialized message into
 * MTU-sized datagrams and reassembling them on the receiving side. transmitMessage serializes into
 * a shared direct buffer, prefixes a receiver list and sends the data as numbered fragments
 * through a channel connected to the group. The constructor starts a thread running run(), which
 * reads datagrams, drops its own, keys each fragment by sender address, port and message id,
 * gathers fragments in IncompleteMsg entries and hands complete messages to parseMsg for delivery
 * to local receivers. Two timestamp-ordered circular lists with sentinel heads expire stale
 * partial messages and remember ids to ignore. stopMessageTransport closes the sockets and waits
 * until run has exited.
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/** Implementation of multicast transport layer */
class MulticastTransportLayerImpl implements Runnable{
    
    /**
     * Fragment header: message id, fragment payload size, fragment index and fragment count, each
     * written as a short.
     */
    private static final int MESSAGE_FRAGMENT_HEADER_LENGTH = 8;
    /**
     * A partial message whose latest fragment arrived longer ago than this is dropped by
     * clearQueues and its id moved to the ignore list.
     */
    private static final long WAIT_FOR_MSG_MILLIS = 3000;
    /**
     * How long an ignored id is kept after the latest fragment seen for it; each new fragment of
     * that id restarts the period.
     */
    private static final long HOLD_IGNORE_INFO_FOR_MILLIS = 30000;
    
    /**
     * Together with outgoingPort this identifies the outgoing channel, so run can skip datagrams
     * that this instance sent itself.
     */
    private final InetAddress outgoingInetAddress;
    private final int outgoingPort;
    /**
     * Holds one outgoing message laid out contiguously: fragment header space, receiver header and
     * serialized body; replaced by a larger buffer when serialization overflows.
     */
    private ByteBuffer outputBuffer;
    /**
     * Stream over outputBuffer used by Message.serialize; it is recreated together with the buffer
     * so both refer to the same storage.
     */
    private ByteBufferOutputStream outputStream;

    private final Thread receivingThread;
    
    private final int mtu;
    private final int usefullMsgPartContentSize; //MTU - IP header - UDP header - fragment header
    private final int multicastSocketBufferSize;
    
    /**
     * Set under stopLock by stopMessageTransport; the receiving loop checks it once per pass.
     */
    private boolean stop;
    private Object stopLock = new Object();
    /**
     * Set by the receiving thread as its last step; stopMessageTransport waits on stopLock until
     * it is true.
     */
    private boolean finished;
    
    private final InetAddress multicastGroup;
    private final int multicastPort;
    private MulticastSocket socket;
    private DatagramChannel outgoingChannel;
    /**
     * Written into every fragment header of one message and incremented after that message, so
     * receivers can tell fragments of consecutive messages apart.
     */
    private int outgoingMessageID = 0;
    
    /**
     * Ids (sender host:port:message id) whose further fragments are dropped; the circular list
     * through msgToIgnoreHead is kept oldest-first for expiry.
     */
    private HashMap<String, MsgToIgnore> msgToIgnore = new HashMap<>();
    private MsgToIgnore msgToIgnoreHead = null;
    
    /**
     * Messages still being reassembled, keyed the same way; the list through incompleteMsgHead is
     * oldest-first so clearQueues can stop at the first fresh entry.
     */
    private HashMap<String, IncompleteMsg> incompleteMsg = new HashMap<>();
    private IncompleteMsg incompleteMsgHead = null;
    
    MulticastTransportLayerImpl(InetAddress multicastGroup, int multicastPort, int mtu) throws IOException {        
        this.mtu = mtu;
        this.multicastGroup = multicastGroup;
        this.multicastPort = multicastPort;
        
        // send size of the Multicast message is msg content length + header, UDP header and IP header
        // = actMessageSize + 8 + 8 + IP_HEADER_LEN 
        usefullMsgPartContentSize = mtu - 20 - 8 - MESSAGE_FRAGMENT_HEADER_LENGTH;
        // The payload size above leaves room for a 20-byte IP header, the 8-byte UDP header and
        // the 8-byte fragment header, so mtu 1500 gives 1500-20-8-8=1464 bytes per fragment; the
        // send buffer holds twenty MTUs.
        multicastSocketBufferSize = mtu*20;

        stop=false;
        finished=false;
        
        // Receiving socket bound to the group port; it joins the group only after its options are
        // set.
        socket = new MulticastSocket(multicastPort);
        socket.setLoopbackMode(false); //do not receive my own messages        
        socket.setTimeToLive(255); //allow passing through gateways
        socket.setTrafficClass(24);  //group_traffic with RELIABILITY request = 00011000=24
        socket.setSendBufferSize(1024);
        socket.setReceiveBufferSize(524288); 
        // The optional interface from MessageTransport selects where group traffic is received;
        // the same interface is applied to sending below.
        if (MessageTransport.multicastInterface != null) {
            socket.setNetworkInterface(MessageTransport.multicastInterface);
        }
        socket.joinGroup(multicastGroup);
               
        // Sending uses a separate channel bound to an ephemeral port, so its port differs from the
        // receiving socket's and can mark this instance's own datagrams.
        outgoingChannel=DatagramChannel.open();
        DatagramSocket outgoingSocket=outgoingChannel.socket();
        outgoingSocket.setBroadcast(false);
        outgoingSocket.setTrafficClass(24);
        outgoingSocket.setReuseAddress(false);
        outgoingSocket.setSendBufferSize(multicastSocketBufferSize);
        outgoingSocket.setReceiveBufferSize(1024);
        outgoingSocket.bind(null);
                
        if (MessageTransport.multicastInterface != null) {
            outgoingChannel.setOption(java.net.StandardSocketOptions.IP_MULTICAST_IF, MessageTransport.multicastInterface);
        }
        // Connecting to the group lets transmitMessage send with plain write calls that carry no
        // address.
        outgoingChannel.connect(new InetSocketAddress(multicastGroup,multicastPort));
        outgoingInetAddress=InetAddress.getLocalHost();
        outgoingPort=outgoingSocket.getLocalPort();    
        
        // Starts at 64 KiB; transmitMessage doubles it whenever a message does not fit.
        allocateOutputBuffer(65536);
        
        // Each list starts as a sentinel linked to itself, meaning empty; both must exist before
        // the thread below starts, since run uses them at once.
        msgToIgnoreHead = new MsgToIgnore(null);
        msgToIgnoreHead.next=msgToIgnoreHead;
        msgToIgnoreHead.prev=msgToIgnoreHead;
        incompleteMsgHead = new IncompleteMsg(null,0,0,0,0);
        incompleteMsgHead.next=incompleteMsgHead;
        incompleteMsgHead.prev=incompleteMsgHead;
        // The thread runs run() on this object and is started inside the constructor, so every
        // field it reads is assigned above.
        receivingThread=LormeroThreadPool.getThread(Platform.getPlatformThreadGroup(), this, "Multicast Message transport: Receiving Thread");
        receivingThread.setPriority(Math.min(7,Thread.MAX_PRIORITY));
        receivingThread.start();
        
        MessageTransport.logger.info("Multicast messages will be operated on "+multicastGroup.getHostAddress()+":"+multicastPort+" with MTU="+mtu);                    
        
    }
    
    /**
     * Replaces both buffer and stream; the old buffer's content is not carried over, so the whole
     * message has to be written again afterwards.
     */
    private void allocateOutputBuffer(int capacity) throws IOException {
        outputBuffer=ByteBuffer.allocateDirect(capacity);
        outputStream=new ByteBufferOutputStream(outputBuffer);
    }
    
    /**
     * Closing the socket makes a receive blocked in run fail with an IOException, letting the loop
     * see stop; wait releases stopLock so run can enter its final synchronized block, set finished
     * and notify. Errors while leaving the group or closing are ignored so shutdown always reaches
     * the wait.
     */
    public void stopMessageTransport(){
        synchronized(stopLock){
            stop=true;
            //sockets are created and connected, close them to free local and remote sides
            try{
                socket.leaveGroup(multicastGroup);
            }
            catch(IOException ex){}
            socket.close();

            try{
                outgoingChannel.close();
            }
            catch(IOException ex){};
            
            while(!finished){
                try{
                    stopLock.wait();
                }
                catch(InterruptedException ex){};
            }
        }
                
    }    
    
        
    /** Transmits message to agent. Returns Object[]{byte[] original binary content of the transmitted message or null if not requested, number of bytes transmitted to the socket}.  */
    public Object[] transmitMessage(Message message, boolean needMessageCopy, Collection<Address> receivers, boolean asReferenceOnly) throws IOException{
        // Receiver addresses are encoded with the platform default charset and each costs 2 length
        // bytes plus its bytes; two addresses of 10 and 12 bytes give allReceiversLength
        // 2+10+2+12=26.
        byte[] binaryMsg=null;
        int msgSize=0;
        byte[][] pReceivers=new byte[receivers.size()][];
        int[] pReceiversLength=new int[receivers.size()];
        int allReceiversLength=0;
        int i=0;
        
        for(Iterator<Address> iter=receivers.iterator();iter.hasNext();){
            Address address=iter.next();
            pReceivers[i]=address.toString().getBytes();
            pReceiversLength[i]=pReceivers[i].length;
            allReceiversLength+=2+pReceiversLength[i];
            i++;
        }
        //5 = reference flag + message length
        int msgHeaderLength=6+allReceiversLength+5;
        // Header is count (2) and total receiver length (4), the receivers, then reference flag
        // (1) and body length (4): with 26 bytes of receivers that is 6+26+5=37, so the body is
        // serialized from offset 8+37=45.
        int initMsgPosition=MESSAGE_FRAGMENT_HEADER_LENGTH + msgHeaderLength;
        int msgLength=0;
        boolean ok=false;

        outputBuffer.clear();
        // The body is serialized first because the header needs its length; on overflow the buffer
        // is doubled and serialization repeats from the same offset until it fits. Any other
        // IOException is logged and propagated.
        while(!ok){
            try{
                //message body position in case it can not be all encoded in one cycle
                outputBuffer.position(initMsgPosition);
                message.serialize(outputStream);
                msgLength=outputBuffer.position()-initMsgPosition;
                if(needMessageCopy){
                    binaryMsg=new byte[msgLength];
                    outputBuffer.position(initMsgPosition);
                    outputBuffer.get(binaryMsg);
                }                
                ok=true;
            }
            catch(BufferOverflowException ex){
                allocateOutputBuffer(outputBuffer.capacity()*2);
            }
            catch(IOException ex){
                MessageTransport.logger.severe("Message encoding error "+ex);
                throw ex;
            }
        }

        //encode data        
        outputBuffer.position(MESSAGE_FRAGMENT_HEADER_LENGTH); //skip fragment header
        // The receiver header is written into the gap left before the body and ends exactly at
        // initMsgPosition.
        UdpMessageTransportLayerImpl.writeShort(pReceiversLength.length, outputBuffer);
        UdpMessageTransportLayerImpl.writeInt(allReceiversLength, outputBuffer);
        for(i=0;i<pReceiversLength.length;i++){
            UdpMessageTransportLayerImpl.writeShort(pReceiversLength[i], outputBuffer);
            outputBuffer.put(pReceivers[i]);
        }
        outputBuffer.put(asReferenceOnly?(byte)1:(byte)0);

        UdpMessageTransportLayerImpl.writeInt(msgLength, outputBuffer);
        
        //compute message fragments
        //compute length of whole msg
        int toTransmit=msgLength+msgHeaderLength;
        // With 1464 payload bytes per fragment, toTransmit 3000 needs ceil(3000/1464)=3 fragments,
        // the last carrying 3000-2*1464=72 bytes plus its header, and msgSize is 3000+3*8=3024,
        // counting fragment headers but not IP or UDP headers.
        int numberOfFragments=(int)Math.ceil((double)toTransmit/usefullMsgPartContentSize);
        msgSize=toTransmit+numberOfFragments*MESSAGE_FRAGMENT_HEADER_LENGTH;
        
        //send message
        for(i=0;i<numberOfFragments;i++){
            // Fragment i's payload begins at 8+i*payload, so its header occupies the last 8
            // payload bytes of fragment i-1; overwriting them works only because fragment i-1 has
            // already been written. Fragment 0's header uses the space reserved at offset 0.
            int fragmentStart=i*usefullMsgPartContentSize;
            int dataToSent;
            if(i!=numberOfFragments-1){
                dataToSent=MESSAGE_FRAGMENT_HEADER_LENGTH+usefullMsgPartContentSize;
            }
            else{
                dataToSent=MESSAGE_FRAGMENT_HEADER_LENGTH+toTransmit-(numberOfFragments-1)*usefullMsgPartContentSize;
            }
            
            // The limit left by the previous fragment ends at fragmentStart+8, exactly where this
            // header ends, so the four shorts fit; for fragment 0 the limit is still the capacity
            // set by clear.
            outputBuffer.position(fragmentStart);
            UdpMessageTransportLayerImpl.writeShort(outgoingMessageID, outputBuffer);
            UdpMessageTransportLayerImpl.writeShort(usefullMsgPartContentSize, outputBuffer);
            UdpMessageTransportLayerImpl.writeShort(i, outputBuffer);
            UdpMessageTransportLayerImpl.writeShort(numberOfFragments, outputBuffer);
            //send    
            outputBuffer.position(fragmentStart);
            outputBuffer.limit(fragmentStart+dataToSent);
            // A datagram is sent whole or not at all; if a write leaves bytes remaining, the loop
            // yields and retries until the fragment is accepted.
            outgoingChannel.write(outputBuffer);
            while(outputBuffer.remaining()>0){
                Thread.yield();
                outgoingChannel.write(outputBuffer);
            }
        }
        // Incremented only after every fragment is sent, so all fragments of one message carry the
        // same id.
        outgoingMessageID++;  
        return new Object[]{binaryMsg, msgSize};
        
    }
    
    
    /**
     *Tests whether to ignore message. If message has to be ignored, its
     *timestamp is refreshed so it stays ignored during next cycles.
     *@return true if message is to be ignored, false if not.
     */
    private boolean testIfIgnore(String msgId){
        // The entry is unlinked and appended before the sentinel, so the list stays sorted by
        // timestamp with the oldest right after the head.
        MsgToIgnore toIgnore;
        if((toIgnore=msgToIgnore.get(msgId))!=null){
            toIgnore.timestamp=System.currentTimeMillis();
            toIgnore.prev.next=toIgnore.next;
            toIgnore.next.prev=toIgnore.prev;
            msgToIgnoreHead.prev.next=toIgnore;
            toIgnore.prev=msgToIgnoreHead.prev;
            toIgnore.next=msgToIgnoreHead;
            msgToIgnoreHead.prev=toIgnore;
            return true;
        }
        return false;
    }

    /**
     *Adds message to message to be ignored during next messages reading cycles.
     */
    private void addToIgnore(String msgId){
        // New entries go to the tail, keeping the oldest-first order that clearQueues relies on.
        MsgToIgnore toIgnore=new MsgToIgnore(msgId);
        msgToIgnore.put(msgId, toIgnore);
        toIgnore.timestamp=System.currentTimeMillis();
        msgToIgnoreHead.prev.next=toIgnore;
        toIgnore.prev=msgToIgnoreHead.prev;
        toIgnore.next=msgToIgnoreHead;
        msgToIgnoreHead.prev=toIgnore;
    }
    
    /**
     *Tests whether the message is known as uncompleted, if yes its timestamp
     *is updated and the message info is returned.
     *@return IncompleteMsg or null if message not found.
     */
    private IncompleteMsg testIfKnown(String msgId){
        // Same move-to-tail as testIfIgnore, so an entry expires WAIT_FOR_MSG_MILLIS after its
        // latest fragment rather than its first.
        IncompleteMsg incomplete;
        if((incomplete=incompleteMsg.get(msgId))!=null){
            incomplete.timestamp=System.currentTimeMillis();
            incomplete.prev.next=incomplete.next;
            incomplete.next.prev=incomplete.prev;
            incompleteMsgHead.prev.next=incomplete;
            incomplete.prev=incompleteMsgHead.prev;
            incomplete.next=incompleteMsgHead;
            incompleteMsgHead.prev=incomplete;
            return incomplete;
        }
        return null;
    }

    /**
     *Adds new uncomplete message info.
     */
    private void addToIncomplete(IncompleteMsg incomplete){
        incompleteMsg.put(incomplete.msgId, incomplete);
        incomplete.timestamp=System.currentTimeMillis();
        incompleteMsgHead.prev.next=incomplete;
        incomplete.prev=incompleteMsgHead.prev;
        incomplete.next=incompleteMsgHead;
        incompleteMsgHead.prev=incomplete;
    }

    /**
     *Removes info about uncomplete message from the list.
     *In order to achive good efectiveness, pointer to the element 
     *of the list to be removed must be hold.
     */
    private void removeFromIncomplete(IncompleteMsg incomplete){
        // Unlinking needs only the node's neighbours, so removal costs the same whatever the list
        // length; the map entry is removed by msgId.
        incomplete.prev.next=incomplete.next;
        incomplete.next.prev=incomplete.prev;
        incompleteMsg.remove(incomplete.msgId);
    }
    
    /**
     *Removes ignored or uncompleted messages older than WAIT_FOR_MSG_MILLIS,
     *resp. HOLD_IGNORE_INFO_FOR_MILLIS.
     */
    private void clearQueues(){
        //remove old messages from received fragments waiting queue
        long curTime=System.currentTimeMillis();
        //old incomplete messages
        long msgFrom=curTime-WAIT_FOR_MSG_MILLIS;
        IncompleteMsg incomplete;
        // Both loops stop at the first entry that is still fresh, which is valid only because
        // every insert and refresh appends at the tail. At curTime 40000, incomplete entries
        // stamped before 37000 and ignore entries stamped before 10000 are removed.
        while((incomplete=incompleteMsgHead.next)!=incompleteMsgHead && incomplete.timestamp<msgFrom){
            //old uncomplete messages = drop
            removeFromIncomplete(incomplete);
            //add info to ignore list in order to prevent received of other message fragments (= that other fragments saddly came)
            addToIgnore(incomplete.msgId);
        }
        //forgetting of ignored messages
        long ignoreFrom=curTime-HOLD_IGNORE_INFO_FOR_MILLIS;
        MsgToIgnore toIgnore;
        // An expired ignore entry is unlinked and its id removed from the map, so a later fragment
        // with that id is handled as a new message.
        while((toIgnore=msgToIgnoreHead.next)!=msgToIgnoreHead && toIgnore.timestamp<ignoreFrom){
            //old ignore info = drop
            toIgnore.prev.next=toIgnore.next;
            toIgnore.next.prev=toIgnore.prev;
            msgToIgnore.remove(toIgnore.msgId);
        }
                    
    }
    
    /**
     * Expects inputBuffer positioned right after the receiver list, at the reference flag;
     * receivers and destinationMts are parallel lists of equal length built by run and walked in
     * step. Any exception, such as a deserialization failure or a receiver that is not a
     * ClassLoaderOwner, is logged and ends delivery to the remaining receivers.
     */
    private void parseMsg(Collection<lormero.container.transport.MessageTransport> destinationMts, Collection<MessageReceiver> receivers, ByteBuffer inputBuffer, InputStream inputStream) {   
        
        try {
            //cycle through recipients and deliver the message
            boolean asReference=inputBuffer.get()!=0;
            int msgLength=UdpMessageTransportLayerImpl.readInt(inputBuffer);
            // The limit is cut to the body end so deserialization cannot read past the message.
            inputBuffer.limit(inputBuffer.position()+msgLength);                        
            Message m=null;
            byte[] binaryMsg=null;
            int startp=inputBuffer.position();            
            
            Iterator<lormero.container.transport.MessageTransport> iter=destinationMts.iterator();
            for(MessageReceiver receiver: receivers) {
                lormero.container.transport.MessageTransport destinationMt = iter.next();
                // For a reference-only message one deserialized instance is shared by all
                // receivers, each later one registered as another holder; otherwise each receiver
                // gets its own instance deserialized from the body start with that receiver as
                // class loader owner.
                if(asReference && m!=null){
                    if(asReference){
                        m.registerMessageHolder();
                    }
                }
                else{
                    inputBuffer.position(startp);
                    m=Message.deserialize(inputStream, (ClassLoaderOwner) receiver);
                }
                receiver.incomingMessage(m);
                if(destinationMt.requestIncomingMessageCopy() && !m.getDoNotSniff()){
                    // The raw copy is built at most once and shared by every transport that asks
                    // for it; using startp as an array index matches the buffer position because
                    // the heap buffers passed here come from ByteBuffer.allocate.
                    if(binaryMsg==null){
                        if(inputBuffer.hasArray()){
                            binaryMsg=new byte[msgLength];
                            System.arraycopy(inputBuffer.array(), startp, binaryMsg, 0, msgLength);
                        }
                        else{
                            inputBuffer.position(startp);
                            binaryMsg=new byte[msgLength];
                            inputBuffer.get(binaryMsg);
                        }
                    }
                    destinationMt.sendIncomingMessageCopy(m, binaryMsg);
                }
            }            
        } catch (Exception ex) {
            ex.printStackTrace();
            MessageTransport.logger.severe("Error parsing received message: "+ex);
        }
    }
    
    
    /**
     * Checks one fragment against its message geometry before any array copy: index below
     * totalFragments and dataLength at most fragmentSize keep the copy at index*fragmentSize
     * inside a buffer of fragmentSize*totalFragments+1 bytes, and the product bound keeps that
     * size within int. With payload 1464, size 1464, index 2 of 3 and 72 data bytes pass; size
     * 8964 from a peer with MTU 9000 fails.
     */
    private boolean isValidFragment(int fragmentSize, int fragmentPosition, int totalFragments, int dataLength){
        //every platform sends fragments of usefullMsgPartContentSize (one MTU), so a larger one is no real message
        return fragmentSize>0 && fragmentSize<=usefullMsgPartContentSize && totalFragments>0 && fragmentPosition>=0 && fragmentPosition<totalFragments
                && dataLength>=0 && dataLength<=fragmentSize
                && (long)fragmentSize*totalFragments<Integer.MAX_VALUE;
    }

    /**
     * Handles one datagram per pass until stop: expire old state, receive, skip own and short
     * datagrams, then route the fragment by whether its id is ignored, being reassembled or new.
     * Malformed datagrams are dropped by the handlers below, and an IOException, including the one
     * raised when stopMessageTransport closes the socket, just restarts the loop.
     */
    public void run() {

        //buffers used for receiving messages
        ByteBuffer inputBuffer = ByteBuffer.allocate(65536);
        // inputBuffer, inputStream, inputArray and the packet share one 64 KiB array, enough for
        // any UDP datagram, so a fragment is parsed in place.
        ByteBufferInputStream inputStream=new ByteBufferInputStream(inputBuffer);
        byte[] inputArray=inputBuffer.array();
        DatagramPacket incomingPacket=new DatagramPacket(inputBuffer.array(), inputBuffer.array().length);
                
        int numberOfRecipients;
        int allRecipientsLength;
        int recipientLength;
        IncompleteMsg incomplete;
        MessageReceiver receiver;
        ArrayList<lormero.container.transport.MessageTransport> destinationMts = null;
        
        while(!stop){
            try {
                clearQueues();
                
                //receive message
                incomingPacket.setData(inputBuffer.array());
                // setData resets the packet length to the full array, since each receive shrinks
                // it to the size of the datagram just read.
                socket.receive(incomingPacket);
                
                //discard loopback messages
                InetAddress incomingPacketAddress=incomingPacket.getAddress();
                int incomingPacketPort=incomingPacket.getPort();
                // Datagrams whose source is this instance's own outgoing channel are skipped.
                if(incomingPacketPort==outgoingPort && incomingPacketAddress.equals(outgoingInetAddress)){
                    continue;
                }
                
                
                if(incomingPacket.getLength()<MESSAGE_FRAGMENT_HEADER_LENGTH){
                    continue;
                }
                // Bounds are set to the datagram so reads beyond it throw BufferUnderflowException
                // and the datagram is dropped.
                inputBuffer.limit(incomingPacket.getLength());
                inputBuffer.position(0);
                
                int fragmentMsgId=UdpMessageTransportLayerImpl.readShort(inputBuffer);
                // Message ids are unique only per sender, so the key combines source address, port
                // and id.
                String msgId=incomingPacketAddress.getHostAddress()+":"+incomingPacketPort+":"+fragmentMsgId;
                if(testIfIgnore(msgId)){
                    //this message has been already ignored
                    continue;
                }
                //find orginal message;
                if((incomplete=testIfKnown(msgId))!=null){
                    //it is already known
                    //decode fragment position
                    inputBuffer.position(4);                       
                    // For a known message the datagram's size and count fields are skipped; the
                    // values stored from its first-seen fragment are used instead, and a repeated
                    // index is dropped.
                    int fragmentPosition=UdpMessageTransportLayerImpl.readShort(inputBuffer);
                    inputBuffer.position(MESSAGE_FRAGMENT_HEADER_LENGTH);
                    if(!isValidFragment(incomplete.fragmentSize, fragmentPosition, incomplete.totalFragments, inputBuffer.remaining())
                            || incomplete.fragmentReceived[fragmentPosition]){
                        continue;
                    }
                    // The payload of fragment i lands at i*fragmentSize, rebuilding the sender's
                    // contiguous layout from the receiver count onwards.
                    System.arraycopy(inputArray, MESSAGE_FRAGMENT_HEADER_LENGTH, incomplete.msgBufferArray, fragmentPosition*incomplete.fragmentSize, inputBuffer.remaining());
                    incomplete.fragmentReceived[fragmentPosition]=true;
                    incomplete.parsedFragments++;
                    if(incomplete.parsedFragments==incomplete.totalFragments){
                        //message is complete
                        //get rcv and destination MTs
                        ArrayList<MessageReceiver> localReceivers = incomplete.localReceivers;
                        destinationMts = incomplete.destinationMts;
                        // Receivers were not resolved when the first fragment arrived, either
                        // because the receiver list did not fit in fragment 0 or because another
                        // fragment came first.
                        if(localReceivers==null){
                            //hadn't been read yet
                            //decode receivers from the reassembled message
                            numberOfRecipients=incomplete.numberOfRecipients;                            
                            // -1 marks an entry created from a non-first fragment, so the counts
                            // are read from the start of the rebuilt buffer; otherwise they came
                            // from fragment 0 and reading resumes after them at offset 6.
                            if(numberOfRecipients<0){
                                numberOfRecipients=UdpMessageTransportLayerImpl.readShort(incomplete.msgBuffer);
                                allRecipientsLength=UdpMessageTransportLayerImpl.readInt(incomplete.msgBuffer);
                            }
                            else{
                                allRecipientsLength=incomplete.allRecipientsLength;
                                incomplete.msgBuffer.position(6);
                            }
                            for(int i=0;i<numberOfRecipients;i++){
                                recipientLength=UdpMessageTransportLayerImpl.readShort(incomplete.msgBuffer);
                                int pos=incomplete.msgBuffer.position();
                                Address receiverAddress=Address.getAddress(new String(incomplete.msgBufferArray, pos, recipientLength));
                                incomplete.msgBuffer.position(pos+recipientLength);
                                //getting receiver information and corresponding SPA_MT
                                if(receiverAddress.isLocalPlatform()){                                    
                                    lormero.container.transport.MessageTransport destinationMt;
                                    // containerMT is locked only for the lookup.
                                    synchronized(MessageTransport.containerMT){
                                        destinationMt=MessageTransport.containerMT.get(receiverAddress.getContainerName());
                                    }                            
                                    if(destinationMt!=null){
                                        if((receiver=destinationMt.getMessageReceiver(receiverAddress))!=null){
                                            //initialise local receivers buffer
                                            if(localReceivers==null){
                                                localReceivers=new ArrayList<MessageReceiver>(numberOfRecipients);
                                                destinationMts=new ArrayList<>();
                                            }
                                            localReceivers.add(receiver);
                                            destinationMts.add(destinationMt);
                                        }        
                                        else{
                                            if(Platform.SHOW_UNDELIVERED_MESSAGES){
                                                MessageTransport.logger.warning(destinationMt.getContainerAddress().getContainerName()+": Receiver not found: "+receiverAddress);
                                            }        
                                        }        
                                    }
                                    else{
                                        if(Platform.SHOW_UNDELIVERED_MESSAGES){
                                            MessageTransport.logger.warning("Target local container not found: "+receiverAddress);
                                        }                    
                                    }
                                }
                            }
                        }
                        else{
                            //message is ready and is to be read from msgBufferArray,
                            //needs first to skip receivers information
                            incomplete.msgBuffer.position(6+incomplete.allRecipientsLength);
                        }
                        // With no local receiver the rebuilt message is not delivered; in both
                        // cases the entry is removed from the incomplete list.
                        if(localReceivers!=null){
                            ByteBufferInputStream adhocInputStream=new ByteBufferInputStream(incomplete.msgBuffer);
                            parseMsg(destinationMts, localReceivers, incomplete.msgBuffer, adhocInputStream);
                        }
                        //the message is complete no more handling needed
                        removeFromIncomplete(incomplete);
                    }
                }
                else{
                    //decode other fragment info
                    int fragmentSize=UdpMessageTransportLayerImpl.readShort(inputBuffer);
                    // A new id: the rest of the header at offsets 2 to 8 is read and validated
                    // before anything is stored.
                    int fragmentPosition=UdpMessageTransportLayerImpl.readShort(inputBuffer);
                    int totalFragments=UdpMessageTransportLayerImpl.readShort(inputBuffer);
                    if(!isValidFragment(fragmentSize, fragmentPosition, totalFragments, incomingPacket.getLength()-MESSAGE_FRAGMENT_HEADER_LENGTH)){
                        continue;
                    }
                    if(fragmentPosition==0){
                        //it is first fragment, receivers needs to be read
                        
                        //decode receivers
                        numberOfRecipients=UdpMessageTransportLayerImpl.readShort(inputBuffer);
                        allRecipientsLength=UdpMessageTransportLayerImpl.readInt(inputBuffer);
                        // The receiver list fits in this fragment if its 6 count bytes plus its
                        // length do not exceed the payload size; 6+26=32 fits in 1464.
                        if(6+allRecipientsLength<= fragmentSize){
                            //recipients are known, message can be read from buffer                            
                            ArrayList<MessageReceiver> localReceivers = null;
                            for(int i=0;i<numberOfRecipients;i++){
                                recipientLength=UdpMessageTransportLayerImpl.readShort(inputBuffer);
                                int pos=inputBuffer.position();
                                // Addresses are decoded with the platform default charset,
                                // matching how transmitMessage encoded them.
                                Address receiverAddress=Address.getAddress(new String(inputArray, pos, recipientLength));
                                inputBuffer.position(pos+recipientLength);
                                //getting receiver information and corresponding SPA_MT
                                if(receiverAddress.isLocalPlatform()){                                    
                                    lormero.container.transport.MessageTransport destinationMt;
                                    synchronized(MessageTransport.containerMT){
                                        destinationMt=MessageTransport.containerMT.get(receiverAddress.getContainerName());
                                    }                            
                                    if(destinationMt!=null){
                                        if((receiver=destinationMt.getMessageReceiver(receiverAddress))!=null){
                                            //initialise local receivers buffer
                                            if(localReceivers==null){
                                                localReceivers=new ArrayList<MessageReceiver>(numberOfRecipients);
                                                destinationMts = new ArrayList<>();
                                            }
                                            localReceivers.add(receiver);
                                            destinationMts.add(destinationMt);
                                        }        
                                        else{
                                            if(Platform.SHOW_UNDELIVERED_MESSAGES){
                                                MessageTransport.logger.warning(destinationMt.getContainerAddress().getContainerName()+": Receiver not found: "+receiverAddress);
                                            }        
                                        }        
                                    }
                                    else{
                                        if(Platform.SHOW_UNDELIVERED_MESSAGES){
                                            MessageTransport.logger.warning("Target local container not found: "+receiverAddress);
                                        }                    
                                    }
                                }
                            }
                            // Without any local receiver the id is added to the ignore list so its
                            // later fragments are dropped. A single-fragment message is delivered
                            // straight from the receive buffer, already positioned at the
                            // reference flag.
                            if(localReceivers!=null){
                                if(totalFragments==1){
                                    //complete message has been received
                                    parseMsg(destinationMts, localReceivers, inputBuffer, inputStream);
                                }
                                else{
                                    //one message fragment received - postpoone recipients to speed up
                                    inputBuffer.position(MESSAGE_FRAGMENT_HEADER_LENGTH); //skip headers
                                    // Later fragments are stored with the receivers already
                                    // resolved, so completion skips straight to the body.
                                    incomplete=new IncompleteMsg(msgId, fragmentSize, totalFragments, numberOfRecipients, allRecipientsLength);
                                    incomplete.localReceivers=localReceivers;
                                    incomplete.destinationMts = destinationMts;
                                    System.arraycopy(inputArray, MESSAGE_FRAGMENT_HEADER_LENGTH, incomplete.msgBufferArray, fragmentPosition*fragmentSize, inputBuffer.remaining());
                                    incomplete.fragmentReceived[fragmentPosition]=true;
                                    incomplete.parsedFragments++;
                                    addToIncomplete(incomplete);
                                    //end of fragment handling                    
                                }
                            }
                            else{
                                //no receivers = just ignore the message
                                addToIgnore(msgId);
                            }
                        }
                        else{
                            //recipients are not known, message must be copied from buffer for later processing
                            inputBuffer.position(MESSAGE_FRAGMENT_HEADER_LENGTH); //skip headers
                            // Only the counts are kept; receivers are resolved from the rebuilt
                            // buffer once every fragment is in.
                            incomplete = new IncompleteMsg(msgId, fragmentSize, totalFragments, numberOfRecipients, allRecipientsLength);
                            System.arraycopy(inputArray, MESSAGE_FRAGMENT_HEADER_LENGTH, incomplete.msgBufferArray, fragmentPosition*fragmentSize, inputBuffer.remaining());
                            incomplete.fragmentReceived[fragmentPosition]=true;
                            incomplete.parsedFragments++;
                            addToIncomplete(incomplete);
                        }
                    }
                    else{
                        // A later fragment arrived before fragment 0, so the counts are unknown
                        // and stored as -1.
                        incomplete=new IncompleteMsg(msgId, fragmentSize, totalFragments, -1, -1);
                        System.arraycopy(inputArray, MESSAGE_FRAGMENT_HEADER_LENGTH, incomplete.msgBufferArray, fragmentPosition*fragmentSize, inputBuffer.remaining());
                        incomplete.fragmentReceived[fragmentPosition]=true;
                        incomplete.parsedFragments++;
                        addToIncomplete(incomplete);
                    }
                }
                    
            } catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException ex) {
                //malformed packet, dropped
            } catch (IOException ex) {
                //transmission errors
            }                                
        }
        // Runs after the loop ends; setting finished under stopLock and notifying releases
        // stopMessageTransport from its wait.
        synchronized(stopLock){
            finished=true;
            stopLock.notify();
        }        
    }
    
    /**
     * Node of the ignore list; the sentinel is the instance with a null msgId, and timestamp is
     * the time of the latest fragment seen for the id.
     */
    private static class MsgToIgnore{
        private final String msgId;
        private long timestamp;
        private MsgToIgnore prev;
        private MsgToIgnore next;
        
        private MsgToIgnore(String msgId){
            this.msgId=msgId;
        }
    }
    
    /**
     * Reassembly state of one message: a buffer holding fragment i at i*fragmentSize, a received
     * flag per index and a count of distinct fragments stored, which completes the message when it
     * equals totalFragments. The two counts are -1 unless fragment 0 was seen first;
     * localReceivers and destinationMts are filled only when fragment 0 carried the whole receiver
     * list.
     */
    private static class IncompleteMsg{
        private final String msgId;
        private long timestamp;
        private IncompleteMsg prev;
        private IncompleteMsg next;
        private final int fragmentSize;
        private final int totalFragments;
        private int parsedFragments;
        private final int allRecipientsLength;
        private final int numberOfRecipients;
        
        private ArrayList<MessageReceiver> localReceivers;
        private ArrayList<lormero.container.transport.MessageTransport> destinationMts;
        
        private final ByteBuffer msgBuffer;
        private final byte[] msgBufferArray;
        private final boolean[] fragmentReceived;
        
        private IncompleteMsg(String msgId, int fragmentSize, int totalFragments, int numberOfRecipients, int allRecipientsLength){
            this.msgId=msgId;
            this.parsedFragments=0;
            this.fragmentSize=fragmentSize;
            this.totalFragments=totalFragments;
            // Payload 1464 and 3 fragments give 1464*3+1=4393 bytes; flip then limit leaves
            // position 0 and limit at the end, so reads start at the receiver count.
            int bufSize=fragmentSize*totalFragments+1;
            this.msgBuffer=ByteBuffer.allocate(bufSize);
            msgBuffer.flip();
            msgBuffer.limit(bufSize);
            this.msgBufferArray=msgBuffer.array();
            this.fragmentReceived=new boolean[totalFragments];
            this.numberOfRecipients=numberOfRecipients;
            this.allRecipientsLength=allRecipientsLength;
            this.localReceivers=null;
            this.destinationMts = null;
        }
        
    }
}
