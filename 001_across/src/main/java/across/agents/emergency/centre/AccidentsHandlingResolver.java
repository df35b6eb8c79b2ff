/*
 * Decides which of several emergency centres takes an accident by exchanging integer bids.
 * startResolution creates an initiator task that stores this centre's bid in priorityMap and sends
 * it to every other centre. Each receiving centre builds a participant task through
 * incomingMessage, which stores and replies with its own bid. Once every reply is in, the
 * initiator picks the highest bid, breaks a tie with its own bid by address hash codes, and sends
 * the winning value back. The centre whose stored bid matches removes its entry and calls
 * readyForHandling; priorityMap, keyed by accident name, is shared by both task kinds.
 */
package across.agents.emergency.centre;

import across.data.simulation.SimulationObjectDescription;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;
import lormero.ontology.MessageConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AccidentsHandlingResolver {

    /**
     * Answers one initiator's INFORM: all work happens in the constructor, and the task then waits
     * for the initiator's decision.
     */
    protected class AccidentHandlingResolutionProtocolParticipant extends Task implements MessageConstants {

        public AccidentHandlingResolutionProtocolParticipant(ConversationUnit cu, Message m) {
            super(cu);
            Message rep = m.getReply();
            AccidentsHandlingProtocolData pd = (AccidentsHandlingProtocolData) m.getContent();
            // Stores this centre's own bid under the accident name, replacing any bid already
            // there; the decision is later matched against this stored value.
            priorityMap.put(pd.sod.getName(), getPriority(pd.sod));
            AccidentsHandlingProtocolData myPd = new AccidentsHandlingProtocolData();
            myPd.sod = pd.sod;
            // The reply carries this centre's bid, not the initiator's.
            myPd.priority = priorityMap.get(pd.sod.getName());
            rep.setContent(myPd);
            try {
                sendMessage(rep);
            }
            catch (InvisibleContainerException e) {
                e.printStackTrace();
            }
        }

        /**
         * Treats the incoming message as the initiator's decision, whose priority is the winning
         * bid.
         */
        protected void handleIncomingMessage(Message m) {
            AccidentsHandlingProtocolData pd = (AccidentsHandlingProtocolData) m.getContent();
            // Only a centre whose stored bid equals the announced value handles the accident; a
            // missing entry or any other value means another centre won. The int comparison
            // unboxes the Integer, so values are compared, not identity.
            if (priorityMap.get(pd.sod.getName()) != null && pd.priority == priorityMap.get(pd.sod.getName())) {
                priorityMap.remove(pd.sod.getName());
                readyForHandling(pd.sod);
            }
        }
    }

    /**
     * Runs one resolution from the reporting centre's side: bids, asks every other centre, then
     * decides once all replies have arrived.
     */
    protected class AccidentHandlingResolutionProtocolInitiator extends Task implements MessageConstants {

        private SimulationObjectDescription sod;
        /**
         * Centres still expected to reply; its size is the number of replies awaited.
         */
        private List<Address> addList;
        /**
         * Replies keyed by their message, so each can be answered with the decision.
         */
        private Map<Message, AccidentsHandlingProtocolData> replies = new HashMap<Message, AccidentsHandlingProtocolData>();


        public AccidentHandlingResolutionProtocolInitiator(ConversationUnit cu, SimulationObjectDescription sod, List<Address> otherCentres) {
            super(cu);
            this.sod = sod;
            // A copy, so removals below and later changes to the caller's list do not affect each
            // other.
            addList = new ArrayList<Address>(otherCentres);
            // This centre's bid, kept in the shared map until the accident is handed over here.
            priorityMap.put(sod.getName(), getPriority(sod));
            for (Address address : otherCentres) {
                Message mes = Message.newInstance("INFORM");
                mes.setProtocol("ACCIDENT_HANDLING_RESOLUTION_PROTOCOL");
                mes.setReceiver(address);
                mes.setSender(getAddress());
                AccidentsHandlingProtocolData content = new AccidentsHandlingProtocolData();
                content.priority = priorityMap.get(sod.getName());
                content.sod = sod;
                mes.setContent(content);
                try {
                    sendMessage(mes);
                }
                catch (InvisibleContainerException e) {
                    e.printStackTrace();
                    // An unreached centre cannot reply, so no reply is waited for from it.
                    addList.remove(address);
                }
            }
            // With no other centre reached there is nobody to ask: this centre handles the accident.
            if (addList.isEmpty()) {
                priorityMap.remove(sod.getName());
                readyForHandling(sod);
            }
        }

        protected void handleIncomingMessage(Message m) {
            replies.put(m, (AccidentsHandlingProtocolData) m.getContent());
            // Decides only after every addressed centre has replied, and only while the pending
            // entry exists: the participant side may already have taken the accident.
            if (replies.size() == addList.size() && priorityMap.get(sod.getName()) != null) {
                boolean handle = true;
                int highest = priorityMap.get(sod.getName());
                Address highestAddr = null;
                // Finds the highest reply at or above this centre's bid: with own bid 50 and
                // replies 40, 70 and 60, highest ends at 70 in any iteration order and handle is
                // false. A reply of exactly 50 also clears handle unless the tie rule below
                // applies.
                for (Message mes : replies.keySet()) {
                    AccidentsHandlingProtocolData pd = replies.get(mes);
                    if (pd.priority >= highest) {
                        handle = false;
                        highest = pd.priority;
                        highestAddr = mes.getSender();
                    }
                }
                // tie with another centre: the higher address hash wins
                if (!handle && highest == priorityMap.get(sod.getName())) {
                    // Own bid 50, tying reply from an address with hash 7, own hash 9: highest
                    // becomes 59 and is stored, so the participant holding 50 no longer matches
                    // the announcement.
                    if (highestAddr.hashCode() < getAddress().hashCode()) {
                        highest += getAddress().hashCode();
                        priorityMap.put(sod.getName(), highest);
                        handle = true;
                    }
                }
                // The winning value goes back as a reply to every centre that answered, winners
                // and losers alike.
                AccidentsHandlingProtocolData pd = new AccidentsHandlingProtocolData();
                pd.sod = sod;
                pd.priority = highest;
                for (Message mes : replies.keySet()) {
                    Message rep = mes.getReply();
                    rep.setContent(pd);
                    try {
                        sendMessage(rep);
                    }
                    catch (InvisibleContainerException e) {
                        e.printStackTrace();
                    }
                }
                // Removing the entry before handling means a participant task for the same
                // accident name finds nothing to match.
                if (handle) {
                    priorityMap.remove(sod.getName());
                    readyForHandling(sod);
                }
            }
        }
    }

    /**
     * Called once this centre wins an accident; the implementation starts the actual handling.
     */
    public abstract void readyForHandling(SimulationObjectDescription sod);

    /**
     * Bid used on both sides of the protocol; the higher value wins.
     */
    public abstract int getPriority(SimulationObjectDescription sod);

    protected ConversationUnit cu;
    /**
     * Pending bids keyed by accident name, shared by initiator and participant tasks; an entry is
     * removed when its accident goes to readyForHandling.
     */
    protected Map<String, Integer> priorityMap = new HashMap<String, Integer>();

    public AccidentsHandlingResolver(ConversationUnit cu) {
        this.cu = cu;
    }

    /**
     * The new initiator sends its INFORMs from its constructor; the task is not stored here.
     */
    public void startResolution(SimulationObjectDescription sod, List<Address> adrList) {
        new AccidentHandlingResolutionProtocolInitiator(cu, sod, adrList);
    }

    /**
     * Every resolution message handed here creates a new participant task, which replies at once.
     */
    public void incomingMessage(Message mes) {
        new AccidentHandlingResolutionProtocolParticipant(cu, mes);
    }
}
