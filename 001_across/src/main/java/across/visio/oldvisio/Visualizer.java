/*
 * Keeps a mirror of logged-in simulation entities and pushes their creation, removal, positions,
 * messages, agent info, charts, relation tables and cargo batch labels to a VisioConnection.
 * Entity records are found by container name or by container address, and each record's slot index
 * is mapped through slotIndexToVisioIndex to the object index the visio engine returned on
 * creation; -1 means there is no visio object, and most senders stop there. Entities must be
 * registered with entityLogged before calls about them take effect, and positionUpdate must run
 * before batchesLeft, which reads the last positions. Relation tables arrive over a GIS topic, are
 * merged into a per-agent column cache and resent, while contract and batch events build
 * per-container batch lists that are rendered as text for the request the visio engine has
 * selected.
 */
package across.visio.oldvisio;

import across.data.AgentData;
import across.data.Batch;
import across.data.ColumnData;
import across.data.Page;
import across.data.PublicParams;
import across.data.RelationInfo;
import across.data.TransportBatch;
import across.data.TransportCfp;
import across.simulation.constants.AcrossVisioConstants;

import lormero.container.transport.Address;
import lormero.service.gis.server.GISTopicServerListener;
import lormero.visio3D.Position2D;
import lormero.visio3D.VisioCallbackListener;
import lormero.visio3D.VisioConnection;
import lormero.visio3D.ontology.Chart;

import cyvobex.simulation.global.EntitiesPositionInfo;
import cyvobex.simulation.global.EntityRecord;
import cyvobex.simulation.ontology.Configuration;
import cyvobex.simulation.ontology.Param;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages data used for visio engine and sends them to visio engine.
 */
public class Visualizer implements VisioCallbackListener, GISTopicServerListener {

    /**
     * Key under which a page's public type is stored among the agent-info parameters sent to
     * visio, next to the page's own named parameters.
     */
    private static final String VISIO_TYPE_PARAM = "Type";
    /**
     * Owner agent.
     */
    private VisioConnectionAgent owner;
    /**
     * List of entities.
     */
    private List<EntityRecord> entityRecords = new ArrayList<EntityRecord>();
    /**
     * Index of the same records by container name, used by callers that identify an entity by
     * name; kept in step with entityRecords by entityLogged and entityLogout.
     */
    private Map<String, EntityRecord> entityRecordByName = new HashMap<String, EntityRecord>();
    /**
     * Index by container address; incoming addresses are first reduced with deriveContainerAddress
     * so that agent addresses resolve to their container's record.
     */
    private Map<Address, EntityRecord> entityRecordByAddress = new HashMap<Address, EntityRecord>();
    /**
     * Connection to a Visio engine.
     */
    public static VisioConnection visio;
    /**
     * Variables for visio to receive relation info over GIS.
     */
    private boolean relInfoTopicSubscribed = false;
    /**
     * Keys are the agent name joined to the visio container ID as text, e.g. "planner" and 3 give
     * "planner3"; a key present means that pair has asked for relation info.
     */
    private HashSet<String> relInfoSubscribers = new HashSet<String>();
    /**
     * Per owner agent, the ordered list of ColumnData columns last received; the order is the
     * column order sent to visio.
     */
    private HashMap<String, LinkedList> relInfoCache = new HashMap<String, java.util.LinkedList>();
    /**
     * Marks which owner-agent/column-title pairs already have a column in relInfoCache, keyed by
     * owner name joined to the column title.
     */
    private HashMap<String, ColumnData> checker = new HashMap<String, across.data.ColumnData>();
    /**
     * Accumulated public parameters per agent page name; updates merge into this map so each send
     * to visio carries the full current set, not just the change.
     */
    Map<String,Map<String,String>> agentInfoParams=new HashMap<String, Map<String,String>>();
    /**
     * Initialization of visio given configuration.
     *
     * @param owner
     * @param conf Configuration parameters.
     */
    private Visualizer(VisioConnectionAgent owner, Configuration conf) {
        // The visio connection is created from the VISIO_CONFIGURATION parameter; if none is
        // present the value passed stays null, and if several are present the last one wins.
        // Creation, reset and listener registration failures are only logged, and later methods
        // check visio for null before sending.
        this.owner = owner;
        this.conf = conf;
        // The slot-to-visio table is sized by the configured maximum entity count and filled with
        // -1, meaning no visio object yet.
        if (slotIndexToVisioIndex == null) {
            slotIndexToVisioIndex = new short[conf.getMaxEntities()];
            Arrays.fill(slotIndexToVisioIndex, (short) -1);
        }
        // Position slots are addressed by visio object index, not by slot index; each starts
        // unlogged with object index -1 until createEntityInVisio claims it.
        pos = new Position2D[conf.getMaxEntities()];
        for (int i = 0; i < pos.length; i++) {
            pos[i] = new Position2D((short) -1, 0);
            pos[i].logged = false;
        }
        try {
            String visioConf = null;
            for (Param param : conf.getParam()) {
                if (param.getName().equals(AcrossVisioConstants.VISIO_CONFIGURATION)) {
                    visioConf = param.getValue();
                }
            }
            visio = new VisioConnection(visioConf);
            visio.sendReset();
            visio.registerCallbackListener(this);
        } catch (Exception ex) {
            owner.getLogger().warning(ex.toString());
        }
    }

    /**
     * Factory for the private constructor; each call opens a fresh connection and replaces the
     * static visio field shared by all instances.
     */
    public static Visualizer newInstance(VisioConnectionAgent owner, Configuration conf) {
        return new Visualizer(owner, conf);
    }

    /**
     * A record already in the list is ignored, so a repeated login neither duplicates map entries
     * nor creates a second visio object.
     */
    synchronized void entityLogged(EntityRecord er) {
        if (!entityRecords.contains(er)) {
            entityRecords.add(er);
            entityRecordByAddress.put(er.address, er);
            entityRecordByName.put(er.containerName, er);
            createEntityInVisio(er);
        }
    }

    /**
     * Asks visio to create an object from the entity descriptor's name, object and texture
     * settings, then records the returned index for the slot and marks that index's position entry
     * as logged so position updates go to it.
     */
    private void createEntityInVisio(EntityRecord er) {
        if (visio != null) {
            short visInd = visio.sendCreateObject(er.entityDescriptor.confParamsString.get(AcrossVisioConstants.ENTITY_VISIO_NAME),
                    er.entityDescriptor.confParamsString.get(AcrossVisioConstants.ENTITY_VISIO_OBJECT),
                    er.entityDescriptor.confParamsString.get(AcrossVisioConstants.ENTITY_VISIO_TEXTURE),
                    -1);
            slotIndexToVisioIndex[er.indexToSlotArray] = visInd;
            pos[visInd].logged = true;
            pos[visInd].objectIndex = visInd;
        }
    }

    /**
     * The visio index is read before the slot is reset to -1, because the destroy message needs
     * the old index after the mapping is gone.
     */
    synchronized void entityLogout(EntityRecord er) {
        short ind = slotIndexToVisioIndex[er.indexToSlotArray];
        slotIndexToVisioIndex[er.indexToSlotArray] = -1;
        entityRecords.remove(er);
        entityRecordByAddress.remove(er.address);
        entityRecordByName.remove(er.containerName);
        if (visio != null) {
            visio.sendDestroyObject(ind);
        }
    }

    /**
     * Requires a logged-in container name. Visio is shown action 41 on the entity, and the real
     * logout is scheduled through the owner with a delay of 1000 so the action is visible before
     * the object is destroyed.
     */
    synchronized void entityCrashed(String contName) {
        final EntityRecord er = entityRecordByName.get(contName);
        short ind = slotIndexToVisioIndex[er.indexToSlotArray];
        visio.sendShowAction(contName, ind, (byte) 41);
        owner.scheduleEvent(new Runnable() {

            public void run() {
                entityLogout(er);
            }
        }, 1000);
    }

    /**
     * For each entity with a visio object, its slot's coordinates are copied into its position
     * entry and the whole array is sent with only that entry flagged, then the flag is cleared;
     * one send is made per entity. The info is kept as lastPos for batchesLeft.
     */
    synchronized void positionUpdate(EntitiesPositionInfo epi) {
        if (visio == null) {
            return;
        }
        for (EntityRecord er : entityRecords) {
            short ind = slotIndexToVisioIndex[er.indexToSlotArray];
            if (ind != -1) {
                pos[ind].positionUpdated = true;
                pos[ind].X = epi.x[er.indexToSlotArray];
                pos[ind].Y = epi.y[er.indexToSlotArray];
                visio.sendPostionUpdate(pos);
                pos[ind].positionUpdated = false;
            }
        }
        lastPos = epi;
    }

    /**
     * Both endpoints are reduced to container addresses; the message is shown only when both
     * containers are known and both have visio objects, using communication type 2.
     */
    synchronized void incomingCommunication(Address from, Address to) {
        EntityRecord f = entityRecordByAddress.get(from.deriveContainerAddress());
        EntityRecord t = entityRecordByAddress.get(to.deriveContainerAddress());
        if (f == null || t == null || visio == null) {
            return;
        }
        short fromInd = slotIndexToVisioIndex[f.indexToSlotArray];
        short toInd = slotIndexToVisioIndex[t.indexToSlotArray];
        if (fromInd == -1 || toInd == -1) {
            return;
        }
        visio.sendCommunication(fromInd, toInd, (byte) (2));
    }

    /**
     * Like incomingCommunication, but the sender is given by container name and type 4 is sent,
     * which keeps code transfers visually distinct from ordinary messages.
     */
    synchronized void sendCodeTransferToVisio(String from, Address to) {
        EntityRecord f = entityRecordByName.get(from);
        EntityRecord t = entityRecordByAddress.get(to.deriveContainerAddress());
        if (f == null || t == null || visio == null) {
            return;
        }
        short fromInd = slotIndexToVisioIndex[f.indexToSlotArray];
        short toInd = slotIndexToVisioIndex[t.indexToSlotArray];
        if (fromInd == -1 || toInd == -1) {
            return;
        }
        visio.sendCommunication(fromInd, toInd, (byte) (4));
    }

    /**
     * Page parameters are merged even when the entity has no visio object yet, so the accumulated
     * set is complete when a later page can be sent. An empty type leaves the stored type
     * unchanged; an empty parameter value deletes that parameter. For example, stored {a=1, b=2}
     * plus a page with b="" and c=3 becomes {a=1, c=3}.
     */
    synchronized void incomingAgentInfo(Page page) {
        Address entityAddress = page.getAddress().deriveContainerAddress();
        EntityRecord en = entityRecordByAddress.get(entityAddress);
        if (en == null || visio == null) {
            return;
        }
        Map<String,String> params=agentInfoParams.get(page.getName());
        if (params==null) {
            params=new HashMap<String, String>();
            agentInfoParams.put(page.getName(), params);
        }
        PublicParams pubPar=page.getPublicParams();
        if (!pubPar.getType().equals(""))
            params.put(VISIO_TYPE_PARAM, pubPar.getType());
        for (across.data.Param param : pubPar.getParam()) {
            if (!param.getValue().equals("")){
                params.put(param.getName(),param.getValue());
            }else{
                params.remove(param.getName());
            }
        }
        short ind = slotIndexToVisioIndex[en.indexToSlotArray];
        if (ind == -1) {
            return;
        }
        visio.sendAgentInfo(page.getName(), ind,params);
    }

    /**
     * Drops the cached parameters for the agent and tells visio to remove it by name; nothing
     * happens unless the agent's container is a known entity and a connection exists.
     */
    synchronized void incomingAgentInfoRemoved(Address agentAddress) {
        Address entityAddress = agentAddress.deriveContainerAddress();
        EntityRecord en = entityRecordByAddress.get(entityAddress);
        if (en == null || visio == null) {
            return;
        }
        agentInfoParams.remove(agentAddress.getName());
        visio.sendRemoveAgent(agentAddress.getName());
        owner.getLogger().fine("Send agent info removed: "+agentAddress);
    }

    /**
     * Sets the text shown on the entity's visio object; an unknown name is logged as a warning,
     * and entities without a visio object are skipped.
     */
    synchronized void updateVisioInfo(String entityName, String newText) {
        EntityRecord en = entityRecordByName.get(entityName);
        if (en == null) {
            owner.getLogger().warning("Receiving update visio text for unknown entity name: " + entityName);
            return;
        }
        if (visio == null) {
            return;
        }
        short ind = slotIndexToVisioIndex[en.indexToSlotArray];
        if (ind == -1) {
            return;
        }
        visio.sendObjectInfo(ind, newText);
    }

    /**
     * Sends a load value for the entity's object; the byte is passed through unchanged.
     */
    synchronized void updateVisioInfo(String entityName, byte load) {
        EntityRecord en = entityRecordByName.get(entityName);
        if (en == null) {
            owner.getLogger().warning("Receiving load update for unknown entity name: " + entityName);
            return;
        }
        if (visio == null) {
            return;
        }
        short ind = slotIndexToVisioIndex[en.indexToSlotArray];
        if (ind == -1) {
            return;
        }
        visio.sendSpecialCarLoad(ind, load);
    }

    /**
     * Shows an action code on the entity's object, labelled with the agent's name from the given
     * address.
     */
    synchronized void showVisioAction(String entityName, Address agentAddress, byte action) {
        EntityRecord en = entityRecordByName.get(entityName);
        if (en == null) {
            owner.getLogger().warning("Receiving load update for unknown entity name: " + entityName);
            return;
        }
        if (visio == null) {
            return;
        }
        short ind = slotIndexToVisioIndex[en.indexToSlotArray];
        if (ind == -1) {
            return;
        }
        visio.sendShowAction(agentAddress.getName(), ind, action);
    }

    /**
     * Attaches or replaces the named chart on the entity's visio object; same lookup and skip
     * rules as the other per-entity senders.
     */
    synchronized void visioSetChart(String entityName, String chartName, Chart chartDefinition) {
        EntityRecord en = entityRecordByName.get(entityName);
        if (en == null) {
            owner.getLogger().warning("Receiving set chart for unknown entity name: " + entityName);
            return;
        }
        if (visio == null) {
            return;
        }
        short ind = slotIndexToVisioIndex[en.indexToSlotArray];
        if (ind == -1) {
            return;
        }
        visio.sendSetChart(ind,chartName,chartDefinition);
    }

    /**
     * Removes the named chart from the entity's visio object.
     */
    synchronized void visioRemoveChart(String entityName, String chartName) {
        EntityRecord en = entityRecordByName.get(entityName);
        if (en == null) {
            owner.getLogger().warning("Receiving remove chart for unknown entity name: " + entityName);
            return;
        }
        if (visio == null) {
            return;
        }
        short ind = slotIndexToVisioIndex[en.indexToSlotArray];
        if (ind == -1) {
            return;
        }
        visio.sendRemoveChart(ind,chartName);
    }

    /**
     * Visio callbacks with no work to do here: plan start and stop, speed changes and screenshots
     * are ignored.
     */
    public void visioPlanStart(short objectIndex) {
    }

    public void visioPlanStop(short objectIndex) {
    }

    public void visioSetSimulationSpeed(short speed) {
    }

    /**
     * Receives a screenshot from Visio.
     * @param screenShotID ID set by a Visio engine
     * @param screenShot Screenshot of a simulation.
     */
    public void visioReceivedScreenShotData(short screenShotID, BufferedImage screenShot) {
    }

    /**
     * Visio asks for an agent's relation table. The topic is subscribed only on the first request
     * ever, with a broadcast asking senders to resend, since earlier updates were not received. A
     * repeated request for the same agent and container is ignored; a new one gets the cached
     * table at once so visio has the base before any update arrives.
     */
    public void visioRelInfoStart(String agentName, short containerID) {
        // subscribe to the relation info topic if it's not done yet
        if (relInfoTopicSubscribed == false) {
            relInfoTopicSubscribed = true;
            owner.gisShell.subscribeTopic(VisioConnectionAgent.TOPIC_VISIO_REL_INFO, this);
            owner.gisShell.broadcastTopic(VisioConnectionAgent.TOPIC_VISIO_REL_INFO, "SEND UPDATE PLEASE"); // we loose synchronization with sending agents, so request them resend their info
        }
        if (relInfoSubscribers.contains(agentName + containerID)) {
            return;
        }
        relInfoSubscribers.add(agentName + containerID);
        // now we need to be sure to send the initial relInfo before receiving the relInfoUpdate
        sendRelInfoToVisio(agentName, containerID);
    }

    /**
     * Forgets the subscription key; a key that was never added is ignored.
     */
    public void visioRelInfoEnd(String agentName, short containerID) {
        if (relInfoSubscribers.contains(agentName + containerID) == false) {
            return;

        }
        relInfoSubscribers.remove(agentName + containerID);
    }

    /**
     * Merge with existing structures and send to Visio.
     * @param relInfoUpdate Relation info for the update.
     */
    private synchronized void parseRelInfoUpdate(RelationInfo relInfoUpdate, String remoteContainerName) {
        // Merges an update into the owner's column list: a column whose title was seen before for
        // this owner replaces the old one at the same position, and a new title is appended. For
        // example, cached [A, B] and an update with B' and C give [A, B', C]. The merged table is
        // then sent to the visio object of the container that published it, which must be a
        // logged-in entity.
        LinkedList curRelInfo = relInfoCache.get(relInfoUpdate.getOwnerAgentName());
        owner.logSevere(relInfoUpdate.toString());
        if (curRelInfo == null) {
            curRelInfo = new LinkedList();
            relInfoCache.put(relInfoUpdate.getOwnerAgentName(), curRelInfo);
        }
        Iterator iter = relInfoUpdate.getColumnData().iterator();
        while (iter.hasNext()) {
            ColumnData item = (ColumnData) iter.next();
            // The position search below finds the index of the first cached column with the same
            // title; checker holds an entry only for titles added to this cache, so the search is
            // expected to succeed.
            if (checker.get(relInfoUpdate.getOwnerAgentName() + item.getColumnTitle()) != null) {
                int pos = -1;
                int position = -1;
                Iterator iterator = curRelInfo.iterator();
                while (iterator.hasNext()) {
                    pos++;
                    ColumnData cd = (ColumnData) iterator.next();
                    if (cd.getColumnTitle().equals(item.getColumnTitle())) {
                        position = pos;
                        break;
                    }

                }
                if (position == -1) {
                    System.out.println("conceptual error in column cache");
                }
                curRelInfo.remove(position);
                curRelInfo.add(position, item);
            } else {
                curRelInfo.add(item);
            }
            // Recorded after the add or replace so that a second column with the same title later
            // in the same update replaces this one instead of being appended.
            checker.put(relInfoUpdate.getOwnerAgentName() + item.getColumnTitle(), item);
        }
        sendRelInfoToVisio(relInfoUpdate.getOwnerAgentName(), slotIndexToVisioIndex[entityRecordByName.get(remoteContainerName).indexToSlotArray]);
    }

    /**
     * Send visio info for a given ACROSS agent to Visio.
     * @param agentName ACROSS agent's name
     * @param visioObjectID Index of visio object in a simulation.
     */
    private synchronized void sendRelInfoToVisio(String agentName, short visioObjectID) {
        // Flattens the cached columns into parallel arrays for the visio call: one entry per
        // column, and per column one entry per agent with its name, its container's visio index,
        // its text and its colour. Every container named in the data must be a logged-in entity
        // for the index lookup.
        List curRelInfo = relInfoCache.get(agentName);
        if (curRelInfo == null) // nothing to send
        {
            return;

        }
        if (visio == null) {
            return;

        }
        int colNum = curRelInfo.size();
        String[] aColumnTitle = new String[colNum];
        String[][] aAgentName = new String[colNum][];
        short[][] aContainerID = new short[colNum][];
        String[][] aInfoString = new String[colNum][];
        byte[][] infoColor = new byte[colNum][];
        int i = 0;
        Iterator iter = curRelInfo.iterator();
        while (iter.hasNext()) {
            ColumnData column = (ColumnData) iter.next();
            int agtNum = column.getAgentData().size();
            aAgentName[i] = new String[agtNum];
            aContainerID[i] = new short[agtNum];
            aInfoString[i] = new String[agtNum];
            infoColor[i] = new byte[agtNum];
            aColumnTitle[i] = column.getColumnTitle();
            int j = 0;
            for (AgentData elem : column.getAgentData()) {
                aAgentName[i][j] = elem.getAgentName();
                aContainerID[i][j] = slotIndexToVisioIndex[entityRecordByName.get(elem.getContainerName()).indexToSlotArray];
                aInfoString[i][j] = elem.getInfoString();
                infoColor[i][j] = elem.getInfoColor();
                j++;

            }
            i++;

        }
        visio.sendRelationInfoUpdate(visioObjectID, agentName, aColumnTitle, aAgentName, aContainerID, aInfoString, infoColor);
    }

    /**
     * Last position info from positionUpdate; batchesLeft reads it to place stolen batches, so it
     * must be set before any batches are left.
     */
    private Configuration conf;
    private EntitiesPositionInfo lastPos;
    /**
     * For faster position update.
     */
    private short[] slotIndexToVisioIndex;
    private Position2D[] pos;

    /*
    Section for info about contracts display
     */
    private HashMap<String, HashSet<Long>> contracts = new HashMap<String, HashSet<Long>>();
    /**
     * Maps batch ID to the request ID of the contract that carries it; filled by addNewContract
     * and read when filtering batch text for the selected request.
     */
    private HashMap batchIdToRequestId = new HashMap();
    /**
     * At most this many request IDs are kept for display; adding one more evicts the oldest.
     */
    private final int contractsToDisplay = 15;
    private LinkedList<String> contractIdsForDisplay = new LinkedList<String>();
    /**
     * Batches per container name, as loaded, unloaded or listed at the start address; unload
     * entries are kept with negative counts.
     */
    private HashMap<String, LinkedList<Batch>> batchInContainer = new HashMap<String, LinkedList<Batch>>();
    /**
     * Visio index of the container set by setHumanitarianContainer; request IDs are shown on this
     * object.
     */
    private short humagentContainerId;
    private Address humagentAddress = null;
    private String humagentContainer = null;

    /**
     * Turns on the request-ID list, sends it now, and refreshes the batch labels if a request is
     * already selected.
     */
    public synchronized void visioSendRequestsIDsStart() {
        contractsIdsVisible = true;
        visioSendRequestsIDs();
        if (nowShowing != null) {
            displayBatchList();
        }
    }
    /**
     * When true, every change to the request-ID list is pushed to visio at once by addNewContract.
     */
    private boolean contractsIdsVisible = false;

    public synchronized void visioSendRequestsIDsEnd() {
        contractsIdsVisible = false;
    }

    /**
     * Sends the current request IDs to the container recorded by setHumanitarianContainer, so that
     * method should run first; it also requires a live connection.
     */
    public synchronized void visioSendRequestsIDs() {
        visio.sendShowRequestIDs(this.humagentContainerId, this.contractIdsForDisplay);
    }

    /**
     * The container name must belong to a logged-in entity; its visio index is captured now and is
     * not refreshed if the entity later gets a different object.
     */
    public synchronized void setHumanitarianContainer(Address humAddress, String humContainer) {
        this.humagentContainerId = slotIndexToVisioIndex[entityRecordByName.get(humContainer).indexToSlotArray];
        this.humagentAddress = humAddress;
        this.humagentContainer = humContainer;
    }
    /**
     * Request ID whose batches are rendered; while null, no batch matches and displayBatchList
     * sends empty container texts.
     */
    private String nowShowing = null;

    /**
     * Selects a request and redraws all batch labels for it.
     */
    public synchronized void visioBatchInfoStart(String requestID) {
        nowShowing = requestID;
        displayBatchList();
    }

    /**
     * Only clears the selection; labels already shown are not resent or cleared here.
     */
    public synchronized void visioBatchInfoEnd(String requestID) {
        nowShowing = null;
    }

    /**
     * Builds the label for one container from its batches that belong to the selected request, one
     * line per batch as name and count, with a header naming the container when at least one line
     * matched. When nothing matches, the empty text is still sent, so stale text is replaced. The
     * container must be a known entity.
     */
    private void fillText(String containerName) {
        String text = "";
        int rows = 0;
        LinkedList visibleList = batchInContainer.get(containerName);
        if ((visibleList != null) && (visibleList.size() != 0)) {
            Iterator i = visibleList.iterator();
            while (i.hasNext()) {
                Batch batch = (Batch) i.next();
                String requestID = (String) batchIdToRequestId.get(batch.getBatchid());
                if ((requestID != null) && (requestID.equals(nowShowing))) {
                    text += batch.getComodityName() + " (" + batch.getCount() + ")<n>";
                    rows++;
                }
            }
            if (rows != 0) {
                text = "<b>" + containerName + ":<n><r>" + text;
            }
        }

        short ind = slotIndexToVisioIndex[entityRecordByName.get(containerName).indexToSlotArray];
        if (ind == -1) {
            return;
        }
        visio.sendBatchInfo(ind, text);
    }

    /**
     * Builds a label for batches left at a stored position and sends it at those coordinates; an
     * empty or null list sends nothing, so an old label there is not replaced.
     */
    private void fillStolenBatches(Position pos, LinkedList visibleList) {
        String text = "";
        int rows = 0;
        if ((visibleList == null) || (visibleList.size() == 0)) {
            return;
        }
        Iterator i = visibleList.iterator();
        while (i.hasNext()) {
            Batch batch = (Batch) i.next();
            text += batch.getComodityName() + " (" + batch.getCount() + ")<n>";
            rows++;
        }
        if (rows != 0) {
            text = "<b>stolen <r>from <b>" + pos.containerName + ":<n><r>" + text;
        }

        visio.sendBatchInfo(pos.x, pos.y, text);
    }

    /**
     * Redraws every batch label: first each container's own list, then each recorded group of left
     * batches filtered to the selected request.
     */
    private void displayBatchList() {
        Set keys = batchInContainer.keySet();
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            String container = (String) i.next();
            fillText(container);
        }
        i = leftBatches.iterator();
        while (i.hasNext()) {
            Position pos = (Position) i.next();
            LinkedList completeBatchList = pos.batchList;
            LinkedList stolenToDisplay = new LinkedList();
            Iterator j = completeBatchList.iterator();
            while (j.hasNext()) {
                Batch b = (Batch) j.next();
                String reqId = (String) batchIdToRequestId.get(b.getBatchid());
                if (reqId != null && reqId.equals(nowShowing)) {
                    stolenToDisplay.add(b);
                }
            }


            fillStolenBatches(pos, stolenToDisplay);
        }
    }

    /**
     * Snapshot of where a group of batches was left: the container's coordinates at that moment,
     * its name, and the batches, with positive counts.
     */
    private class Position {

        public double x;
        public double y;
        public String containerName;
        public LinkedList batchList;

        public Position(double x, double y, String containerName, LinkedList batchList) {
            this.x = x;
            this.y = y;
            this.containerName = containerName;
            this.batchList = batchList;
        }
    }
    /**
     * Every group recorded by batchesLeft, in order; groups are kept and redrawn on each
     * displayBatchList.
     */
    private LinkedList leftBatches = new LinkedList();

    /**
     * Returns new batches with positive counts, leaving the input list unchanged.
     */
    private LinkedList convertBatches(LinkedList batches) {
        LinkedList val = new LinkedList();
        Iterator i = batches.iterator();
        while (i.hasNext()) {
            val.addLast(convertLoadBatch((Batch) i.next()));
        }
        return val;
    }

    /**
     * Records the given batches, with positive counts, at the container's last known position,
     * then removes from the container's list, for each left batch, the first entry with the same
     * batch ID and count. Since unload entries carry negative counts, only load entries can match:
     * a left batch 7 with count 5 removes a loaded entry (7, 5) but not an unload entry (7, -5).
     */
    public synchronized void batchesLeft(LinkedList stolenBatches, String containerName) {
        stolenBatches = convertBatches(stolenBatches);
        EntityRecord en = entityRecordByName.get(containerName);
        if (en == null) {
            owner.logSevere("Unknown container: " + containerName);
            return;
        }
        Position pos = new Position(lastPos.x[en.indexToSlotArray], lastPos.y[en.indexToSlotArray], containerName, stolenBatches);
        leftBatches.add(pos);
        LinkedList batchesInContainer = batchInContainer.get(containerName);
        Iterator j = stolenBatches.iterator();
        while (j.hasNext()) {
            Batch b = (Batch) j.next();
            Batch unloadedBatch = null;
            if (batchesInContainer != null) {

                Iterator i = batchesInContainer.iterator();
                while (i.hasNext()) {
                    Batch b2 = (Batch) i.next();
                    if (b2.getBatchid() == b.getBatchid() && b2.getCount() == b.getCount()) {
                        unloadedBatch = b2;
                        break;
                    }
                }
                if (unloadedBatch != null) {
                    batchesInContainer.remove(unloadedBatch);
                } else {
                    System.out.println("no such batch error");
                }
            }
        }

        displayBatchList();
    }

    /**
     * Adds the request ID once, evicting the oldest ID and its batch set beyond 15 entries, and
     * resends the list when visible. Each transport batch is copied with a positive count and
     * mapped to the request; batches whose start address is the container set by
     * setHumanitarianContainer are also listed in that container.
     */
    public synchronized void addNewContract(TransportCfp tcfp) {
        if (!contractIdsForDisplay.contains(tcfp.getRequestid())) {
            contractIdsForDisplay.addLast(tcfp.getRequestid());
            if (contractIdsForDisplay.size() > this.contractsToDisplay) {
                contracts.remove(contractIdsForDisplay.removeFirst());
            }
            if (contractsIdsVisible) {
                visioSendRequestsIDs();
            }
        }
        HashSet<Long> batches = contracts.get(tcfp.getRequestid());
        if (batches == null) {
            batches = new HashSet<Long>();
            contracts.put(tcfp.getRequestid(), batches);
        }
        Iterator i = tcfp.getTransportBatch().iterator();

        while (i.hasNext()) {
            TransportBatch b2 = (TransportBatch) i.next();
            Batch b = new Batch();
            b.setBatchid(b2.getBatchid());
            b.setComodityName(b2.getComodityName());
            b.setCount(b2.getCount());
            b = convertLoadBatch(b);
            batchIdToRequestId.put(b.getBatchid(), tcfp.getRequestid());
            batches.add(b.getBatchid());
            if (this.humagentAddress != null && this.humagentAddress.equals(b2.getStartAddress())) {
                LinkedList<Batch> bts = batchInContainer.get(humagentContainer);
                if (bts == null) {
                    bts = new LinkedList<Batch>();
                    batchInContainer.put(humagentContainer, bts);
                }
                bts.add(b);
            }
        }
        displayBatchList();
    }

    /**
     * Same as the TransportCfp overload, with the request ID given directly; every element of the
     * list must be a TransportBatch.
     */
    public synchronized void addNewContract(List batchList, String requestID) {
        if (!contractIdsForDisplay.contains(requestID)) {
            contractIdsForDisplay.addLast(requestID);
            if (contractIdsForDisplay.size() > this.contractsToDisplay) {
                contracts.remove(contractIdsForDisplay.removeFirst());
            }
            if (contractsIdsVisible) {
                visioSendRequestsIDs();
            }
        }
        HashSet<Long> batches = contracts.get(requestID);
        if (batches == null) {
            batches = new HashSet<Long>();
            contracts.put(requestID, batches);
        }
        Iterator i = batchList.iterator();
        while (i.hasNext()) {
            TransportBatch b2 = (TransportBatch) i.next();
            Batch b = new Batch();
            b.setBatchid(b2.getBatchid());
            b.setComodityName(b2.getComodityName());
            b.setCount(b2.getCount());
            b = convertLoadBatch(b);
            batchIdToRequestId.put(b.getBatchid(), requestID);
            batches.add(b.getBatchid());
            if (this.humagentAddress != null && this.humagentAddress.equals(b2.getStartAddress())) {
                LinkedList<Batch> bts = batchInContainer.get(humagentContainer);
                if (bts == null) {
                    bts = new LinkedList<Batch>();
                    batchInContainer.put(humagentContainer, bts);
                }
                bts.add(b);
            }
        }
        displayBatchList();
    }

    /**
     * Appends the batch, with a positive count, to the container's list, creating the list on
     * first use, then redraws all labels.
     */
    public synchronized void batchLoadedOnContainer(Batch b, String containerName) {
        b = convertLoadBatch(b);
        System.out.println("LOADED BATCH ON " + containerName + " " + b.toString());
        String request = (String) batchIdToRequestId.get(b.getBatchid());
        LinkedList batchesInContainer = batchInContainer.get(containerName);
        if (batchesInContainer == null) {
            batchesInContainer = new LinkedList();
            batchInContainer.put(containerName, batchesInContainer);
        }
        batchesInContainer.add(b);
        displayBatchList();
    }

    /**
     * Copy with a non-negative count, e.g. a count of -5 becomes 5; the input batch is not
     * changed.
     */
    private Batch convertLoadBatch(Batch b) {
        Batch val = new Batch();
        val.setCount(Math.abs(b.getCount()));
        val.setBatchid(b.getBatchid());
        val.setComodityName(b.getComodityName());
        return val;
    }

    /**
     * Copy with a non-positive count, e.g. a count of 5 becomes -5, marking an unload in the
     * container lists.
     */
    private Batch convertUnloadBatch(Batch b) {
        Batch val = new Batch();
        val.setCount(-(Math.abs(b.getCount())));
        val.setBatchid(b.getBatchid());
        val.setComodityName(b.getComodityName());
        return val;
    }

    /**
     * An unload does not remove the earlier load entry; a negative entry is appended instead, so a
     * container that loaded 5 and unloaded 5 of batch 7 shows both lines, with counts 5 and -5.
     */
    public synchronized void batchUnloadedFromContainer(Batch b, String containerName) {
        b = convertUnloadBatch(b);
        String request = (String) batchIdToRequestId.get(b.getBatchid());
        LinkedList batchesInContainer = batchInContainer.get(containerName);
        if (batchesInContainer == null) {
            batchesInContainer = new LinkedList();
            batchInContainer.put(containerName, batchesInContainer);
        }
        batchesInContainer.add(b);
        displayBatchList();
    }

    /*
    Callback methods
     */
    public void handleLoginTopic(String topic, String remoteContainerName, Address remoteContainerAddress) {
    }

    public void handleLogoutTopic(String topic, String remoteContainerName) {
    }

    /**
     * Only relation-info updates are handled; one without a sender container name is dropped, and
     * the content must be a RelationInfo. Any other topic is logged as severe.
     */
    public void handleTopic(String topic, Object content, String reason, String remoteContainerName, Address remoteClientAddress) {

        if (topic.equals(VisioConnectionAgent.TOPIC_VISIO_REL_INFO)) {
            if (remoteContainerName != null) {
                parseRelInfoUpdate((RelationInfo) content, remoteContainerName);
            }
            return;
        }
        owner.logSevere("Unexpected incoming topic: " + topic);
    }

    /**
     * Passes the event on to the owner agent.
     */
    public void addEvent(Runnable e) {
        owner.addEvent(e);
    }

    /*
    Unused  methods
     */
    public void visioAircraftSelected(short containerID) {
        // Any call ends in a RuntimeException.
        throw new RuntimeException("Don't use me!");
    }
}
