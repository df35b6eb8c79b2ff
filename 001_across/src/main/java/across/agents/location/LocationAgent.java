/*
 * Simulates a trading location that produces, consumes and buys goods on a daily clock. init
 * registers the agent in the directory, publishes its page and subscribes to the configuration,
 * the one-second time topic and directory changes of locations and transporters, which feed the
 * community knowledge. handleConfiguration fills the books and the daily production and
 * consumption maps. timeUpdated fires batch timeouts each second and, once configured, on every
 * new day adds production, takes consumption, turns shortfalls into demand and calls buyGoods.
 * buyGoods starts BuyGoodsTask contract nets over the other accessible locations, and the buying
 * flag keeps a new purchase from starting until a task ends.
 */
package across.agents.location;

import across.agents.location.accounts.StockOfferDemand;
import across.agents.location.gui.LocationAgentGUI;
import across.agents.location.task.LocIdleTask;
import across.agents.location.task.LocSubscribeParticipantTask;
import across.agents.transporter.TransporterAgent;
import across.data.Batch;
import across.data.Page;
import across.data.Param;
import across.data.Proposal;
import across.data.PublicParams;
import across.data.RequestList;
import across.simulation.constants.AcrossDataConstants;
import across.util.skn.CommunityKnowledge;
import across.util.skn.ServiceKnowledge;

import lormero.container.agent.CMAgent;
import lormero.container.sysservice.directory.DirectoryException;
import lormero.container.sysservice.directory.DirectoryListener;
import lormero.container.sysservice.directory.DirectoryRecord;
import lormero.container.sysservice.directory.DirectoryService;
import lormero.container.transport.Address;
import lormero.ontology.AgentInfo;
import lormero.ontology.Message;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;

import cyvobex.simulation.ontology.entity.EntityDescriptor;
import cyvobex.simulation.protocol.cnp.CNPInitiatorTask;
import cyvobex.simulation.protocol.cnp.CNPTaskOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A location (directory type "Location", its container is a map node). Each simulated day it
 * produces and consumes goods as configured (an unmet consumption becomes demand), then buys its
 * demand by a contract net over the other locations; it sells through {@link LocIdleTask}.
 * Configuration (ENTITY_CONNECTION, String params): LOCATION_MIN_LOT_SIZE, SECONDS_PER_DAY and,
 * per commodity, STOCK_c, DEMAND_c, PRODUCTION_c and CONSUMPTION_c (units, the last two per day).
 */
public class LocationAgent extends CMAgent implements CNPTaskOwner, GISTopicListener, DirectoryListener {
    public static final String TYPE = "Location";

    /**
     * Stock, offers and demand per commodity; the daily changes and purchases here all go through
     * it.
     */
    public StockOfferDemand books = new StockOfferDemand();
    public Page page = new Page();
    public CommunityKnowledge community;
    public GISClientService.Shell gisShell;
    public LocationAgentGUI gui;
    protected DirectoryService.Shell dirShell;
    protected LocIdleTask idleTask;
    protected long currentTime;
    /**
     * Length of a simulated day in seconds, 60 unless configured.
     */
    protected long secondsPerDay = 60;
    /**
     * Index of the last day processed; it starts at -1 so the first configured tick counts as a
     * new day.
     */
    protected long day = -1;
    /**
     * No daily cycle runs before the first configuration.
     */
    protected boolean configured;
    /**
     * True while a purchase contract net runs; it is cleared when the task finds no usable offer,
     * gets the winner's reply or times out.
     */
    protected boolean buying;
    protected Map<String, Long> production = new LinkedHashMap<String, Long>();
    protected Map<String, Long> consumption = new LinkedHashMap<String, Long>();

    public void init(AgentInfo ai, int initState) {
        gisShell = (GISClientService.Shell) getContainer().getServiceManager().getService(this, "gis/client");
        dirShell = (DirectoryService.Shell) getContainer().getServiceManager().getService(this, "container/directory");
        if (gisShell == null || dirShell == null) {
            logSevere("Unable to locate GIS or Directory Service!");
            stop();
            return;
        }
        community = new CommunityKnowledge(this);
        PublicParams pp = new PublicParams();
        pp.setType(TYPE);
        Param p = new Param();
        p.setName("location");
        // The page advertises the container name as the location parameter.
        p.setValue(getContainer().getContainerName());
        pp.getParam().add(p);
        page.setName(getName());
        page.setAddress(getAddress());
        page.setPublicParams(pp);
        gui = new LocationAgentGUI(this);
        idleTask = new LocIdleTask(this);
        setIdleTask(idleTask);
        gisShell.subscribeTopic("ENTITY_CONNECTION", this);
        gisShell.subscribeTopic("SIMULATION_TIME_UPDATE_1_SECOND", this);
        try {
            dirShell.register(this, new LinkedList<String>(Arrays.asList(TYPE)));
        } catch (DirectoryException e) {
            logSevere("Cannot register: " + e.getMessage());
        }
        // Registrations of other locations and of transporters come back through the
        // DirectoryListener methods.
        dirShell.subscribe(this, TYPE);
        dirShell.subscribe(this, TransporterAgent.TYPE);
        // The page is published once at start on the PAGE_UPDATE topic.
        gisShell.submitTopic("PAGE_UPDATE", page);
    }

    public void handleNewRegister(String containerName, DirectoryRecord[] records, String matchingFilter) {
        handleVisible(containerName, records, matchingFilter);
    }

    /**
     * Locations and transporters become known to the community knowledge.
     */
    public void handleVisible(String containerName, DirectoryRecord[] records, String matchingFilter) {
        for (DirectoryRecord r : records) {
            // The agent's own record is skipped, so it never counts itself as a seller.
            if (!r.address.equals(getAddress())) community.agentRegistered(r);
        }
    }

    public void handleDeregister(String containerName, DirectoryRecord[] records, String matchingFilter) {
        // Deregistrations are passed on for all records, the agent's own included.
        for (DirectoryRecord r : records) community.agentDeRegistered(r);
    }

    public void handleInvisible(String containerName, DirectoryRecord[] records, String matchingFilter) {
    }

    /**
     * A subscription to the arrival of a batch gets its own task; all else goes the usual way.
     */
    protected void handleIncomingMessage(Message m) {
        // A SUBSCRIBE carrying a Batch starts a LocSubscribeParticipantTask that shares the idle
        // task; other messages take the inherited handling.
        if ("SUBSCRIBE".equalsIgnoreCase(m.getPerformative()) && m.getContent() instanceof Batch) {
            new LocSubscribeParticipantTask(this, idleTask, m).start();
        } else {
            super.handleIncomingMessage(m);
        }
    }

    public void handleTopic(String topic, Object content, String reason) {
        if ("ENTITY_CONNECTION".equalsIgnoreCase(topic) && content instanceof EntityDescriptor) {
            handleConfiguration((EntityDescriptor) content);
        } else if ("SIMULATION_TIME_UPDATE_1_SECOND".equalsIgnoreCase(topic)) {
            // The content is milliseconds as text; for example, "125000" becomes 125 seconds.
            timeUpdated(Long.parseLong((String) content) / 1000);
        }
    }

    public void handleConfiguration(EntityDescriptor ed) {
        for (Map.Entry<String, String> e : ed.confParamsString.entrySet()) {
            String key = e.getKey();
            // Keys other than the lot size, the day length and the four commodity prefixes are
            // skipped before parsing, so only these keys must hold whole numbers.
            if (!key.equals(AcrossDataConstants.LOCATION_MIN_LOT_SIZE) && !key.equals(AcrossDataConstants.LOCATION_SECONDS_PER_DAY)
                    && !key.matches("(STOCK|DEMAND|PRODUCTION|CONSUMPTION)_.+")) continue;
            long value = Long.parseLong(e.getValue().trim());
            // The commodity is everything after the first underscore; for example,
            // PRODUCTION_WATER gives WATER.
            String commodity = key.substring(key.indexOf('_') + 1);
            if (key.equals(AcrossDataConstants.LOCATION_MIN_LOT_SIZE)) {
                books.setMinLotSize((int) value);
            } else if (key.equals(AcrossDataConstants.LOCATION_SECONDS_PER_DAY)) {
                secondsPerDay = value;
            } else if (key.startsWith("STOCK_")) {
                // Configured stock and demand go into the books at once, while production and
                // consumption are only stored for the daily cycle.
                books.goodsCreated(commodity, value);
            } else if (key.startsWith("DEMAND_")) {
                books.command(commodity, value);
            } else if (key.startsWith("PRODUCTION_")) {
                production.put(commodity, value);
            } else if (key.startsWith("CONSUMPTION_")) {
                consumption.put(commodity, value);
            }
        }
        // Setting configured lets the next tick start the daily cycle.
        configured = true;
        gui.setAll(books);
    }

    /**
     * Fires the due batch timeouts; on a new day produces, consumes and buys.
     */
    public void timeUpdated(long seconds) {
        currentTime = seconds;
        // Batch timeouts are checked on every tick, even before configuration.
        idleTask.handleTimeout();
        // Example: with 60 seconds per day, second 125 is day 2, and later ticks up to second 179
        // also give day 2 and return here.
        if (!configured || seconds / secondsPerDay == day) return;
        day = seconds / secondsPerDay;
        for (Map.Entry<String, Long> e : production.entrySet()) books.goodsCreated(e.getKey(), e.getValue());
        for (Map.Entry<String, Long> e : consumption.entrySet()) {
            // When goodsConsumed reports false, the whole daily amount becomes demand.
            if (!books.goodsConsumed(e.getKey(), e.getValue())) books.command(e.getKey(), e.getValue());
        }
        // Buying comes after the day's changes, so new demand is bought on the same day.
        buyGoods();
        gui.setAll(books);
    }

    /**
     * Starts a purchase of the demand over the other locations unless one is running.
     */
    public void buyGoods() {
        ServiceKnowledge sellers = community.getService(TYPE);
        // Nothing is bought while a purchase runs or before any seller is known.
        if (buying || sellers == null) return;
        List<Address> participants = new ArrayList<Address>(sellers.getAccessibleProviders(getAddress()));
        // The agent's own address is removed in case the providers include it.
        participants.remove(getAddress());
        for (RequestList rl : books.prepareSingleListGoodsDemand(this, true)) {
            // A request list with no batches, or no one to ask, starts nothing.
            if (rl.getBatch().isEmpty() || participants.isEmpty()) continue;
            List<Object> data = new LinkedList<Object>();
            data.add(rl);
            data.add(participants);
            data.add(getName());
            // The list, the participants and the agent name are published on
            // LOCATION_CFP_AND_PARTICIPANTS before the contract net starts.
            gisShell.submitTopic("LOCATION_CFP_AND_PARTICIPANTS", data);
            buying = true;
            // The task gets the list as its CFP and the sellers as participants; buying stays set
            // until a task ends.
            new BuyGoodsTask(participants, rl);
        }
    }

    /**
     * Simulation time in seconds.
     */
    public long getCurrentTime() {
        return currentTime;
    }

    public long getSecondsPerDay() {
        return secondsPerDay;
    }

    /**
     * The buyer's contract net: the offer that covers the most goods (the cheaper of equal ones)
     * wins; its INFORM-DONE books the goods as expected and lowers the demand.
     */
    protected class BuyGoodsTask extends CNPInitiatorTask {
        private final RequestList rl;
        private Proposal accepted;

        public BuyGoodsTask(List<Address> sellers, RequestList rl) {
            super(LocationAgent.this, sellers, rl, 20000, "GOODS");
            this.rl = rl;
        }

        protected List<Address> evaluateReplies() {
            Address best = null;
            long bestCount = 0;
            for (Map.Entry<Address, Message> e : receivedOffers.entrySet()) {
                Proposal p = (Proposal) e.getValue().getContent();
                gisShell.submitTopic("LOCATION_RECEIVED_OFFER", Arrays.asList(p, e.getKey().getName()));
                long count = 0;
                for (Batch b : rl.getBatch()) {
                    Batch c = StockOfferDemand.getBatchCoverageFromProposal(b, p);
                    if (c != null) count += c.getCount();
                }
                // The offer covering the most units wins, and a tie goes to the lower total price.
                // Example: an offer covering 30 at 500, then one covering 30 at 400, makes the
                // second the winner; an offer covering 0 never wins because bestCount starts at 0.
                if (count > bestCount || count == bestCount && best != null && p.getTotalPrice() < accepted.getTotalPrice()) {
                    best = e.getKey();
                    bestCount = count;
                    accepted = p;
                }
            }
            // Without an offer covering anything, nobody is accepted and buying ends here.
            if (best == null) {
                buying = false;
                return Collections.emptyList();
            }
            // The winning offer message is published on LOCATION_WINNER.
            gisShell.submitTopic("LOCATION_WINNER", receivedOffers.get(best));
            return Collections.singletonList(best);
        }

        protected boolean evaluateAcceptReply(Message m) {
            // Coverage is recomputed against the accepted offer, so each batch's demand drops by
            // just the covered count; any other reply books nothing but still ends the purchase.
            if ("INFORM-DONE".equalsIgnoreCase(m.getPerformative())) {
                logInfo("Bought from " + m.getSender().getName() + ": " + accepted.getItemCoverage().size() + " batch(es)");
                books.goodsAcquired(rl, accepted);
                for (Batch b : rl.getBatch()) {
                    Batch c = StockOfferDemand.getBatchCoverageFromProposal(b, accepted);
                    if (c != null) books.cancelDemand(c.getComodityName(), c.getCount());
                }
                gui.setAll(books);
            }
            buying = false;
            return true;
        }

        protected void evaluateAcceptTimeout() {
            // Without an accept reply in time the purchase ends, so the next day can buy again.
            buying = false;
        }
    }
}
