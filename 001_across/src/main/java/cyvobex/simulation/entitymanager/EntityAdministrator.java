/*
 * Tracks each entity through three maps keyed by container name: waiting for a visio index,
 * started but not logged in, and logged in. The code keeps an entity in at most one of them, and
 * their summed size is the running count that is checked against slots. crateNewEntity takes a
 * slot index and then either asks the visio agent for an index, finishing in
 * entityCreatedNotification, or allocates one itself; in both cases startEntity places the entity.
 * Logout, destroy and bulk removal all end in entityRemoved, which frees both indices, may lift
 * the creation pause and runs waiters once the count is zero.
 */
package cyvobex.simulation.entitymanager;

import lormero.container.transport.Address;
import lormero.ontology.ContainerStartup;
import lormero.platform.Platform;
import lormero.visio3D.ObjectIndexAllocator;

import cyvobex.simulation.global.EntityRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * The entities of the simulation from their creation to their logout. An entity gets a slot and
 * a visio index, then its container is started on the least used logged platform; it is logged
 * when its container logs in on ENTITY_CONNECTION, which sends it its EntityDescriptor and
 * publishes ENTITY_LOGGED. An entity without container startup (a simulation object) is logged at
 * once. All methods run on the owner's thread.
 */
public class EntityAdministrator {

    /**
     * Source of the shared state used here: configuration, gisShell, objectIndexAllocator,
     * platformAdministrator, gui and the visio flags.
     */
    private final EntityManagerAgent owner;
    /**
     * Entities waiting for their visio index from the visio agent: {EntityRecord, ContainerStartup}.
     */
    private final LinkedHashMap<String, Object[]> waitingForVisioIndex = new LinkedHashMap<String, Object[]>();
    /**
     * Entities whose container has been created but has not yet logged in; entityLogin moves them
     * to loggedEntities.
     */
    private final LinkedHashMap<String, EntityRecord> notLoggedEntities = new LinkedHashMap<String, EntityRecord>();
    private final LinkedHashMap<String, EntityRecord> loggedEntities = new LinkedHashMap<String, EntityRecord>();
    /**
     * Callbacks from waitForNoEntity; entityRemoved runs and clears them when the running count
     * reaches zero.
     */
    private final LinkedList<Runnable> noEntityWaiters = new LinkedList<Runnable>();
    /**
     * Created only by configurationUpdated, so that call must come before the first
     * crateNewEntity.
     */
    private ObjectIndexAllocator slotAllocator;
    /**
     * Stays 0 until configurationUpdated, so every crateNewEntity is refused before then, because
     * 0 running >= 0 slots.
     */
    private int slots;
    /**
     * True while ENTITY_CREATION_PAUSE_SIMULATION true has been sent and not yet answered by
     * false.
     */
    private boolean creationPause = false;

    public EntityAdministrator(EntityManagerAgent owner) {
        this.owner = owner;
    }

    /**
     * Slots are resized to MaxEntities when no entity runs.
     */
    public void configurationUpdated() {
        // Resizing only with no entity running means the replaced allocator never holds an index
        // that is still in use.
        if (getRunningEntities() == 0) {
            slots = owner.configuration.getMaxEntities();
            slotAllocator = new ObjectIndexAllocator((short) slots);
        }
    }

    /**
     * Returns a copy, so the GUI, which reads it later on the Swing thread, sees a snapshot that
     * later map changes don't alter.
     */
    public Collection<EntityRecord> getLoggedEntities() {
        return new ArrayList<EntityRecord>(loggedEntities.values());
    }

    public Collection<EntityRecord> getNotLoggedEntities() {
        return new ArrayList<EntityRecord>(notLoggedEntities.values());
    }

    /**
     * Example: 2 waiting for visio, 1 not logged and 3 logged give 6, which is compared against
     * slots.
     */
    public int getRunningEntities() {
        return waitingForVisioIndex.size() + notLoggedEntities.size() + loggedEntities.size();
    }

    /**
     * Entities still waiting for their visio index are not found here.
     */
    public EntityRecord getEntityByContainerName(String containerName) {
        EntityRecord er = loggedEntities.get(containerName);
        return er != null ? er : notLoggedEntities.get(containerName);
    }

    public void crateNewEntity(EntityRecord er, ContainerStartup cs) throws Exception {
        // Duplicates are checked across all three maps, so a name is refused even while its visio
        // index is pending.
        if (getEntityByContainerName(er.containerName) != null || waitingForVisioIndex.containsKey(er.containerName)) {
            throw new Exception("Entity already exists: " + er.containerName);
        }
        // With slots = 10 and 10 entities running, the eleventh is refused before any index is
        // allocated.
        if (getRunningEntities() >= slots) {
            throw new Exception("No free slot for entity: " + er.containerName + " (MaxEntities=" + slots + ")");
        }
        er.indexToSlotArray = slotAllocator.allocateNextObjectIndex();
        // With a visio agent the start is deferred; the container name serves as the reason and is
        // the key entityCreatedNotification looks up.
        if (owner.visioAgentRunning) {
            waitingForVisioIndex.put(er.containerName, new Object[]{er, cs});
            owner.gisShell.sendTopicToLocal("VISIO_LOGIN_REQUEST", er, er.containerName);
            return;
        }
        // Created lazily with the current slot count; entityRemoved frees visio IDs back into this
        // same allocator.
        if (owner.objectIndexAllocator == null) {
            owner.objectIndexAllocator = new ObjectIndexAllocator((short) slots);
        }
        er.visioID = owner.objectIndexAllocator.allocateNextObjectIndex();
        startEntity(er, cs);
    }

    /**
     * The visio agent's answer to VISIO_LOGIN_REQUEST: the entity can start.
     */
    public void entityCreatedNotification(String containerName, Short visioIndex) {
        Object[] waiting = waitingForVisioIndex.remove(containerName);
        // Names that are unknown or already removed, for example destroyed while waiting, are
        // ignored.
        if (waiting == null) {
            return;
        }
        EntityRecord er = (EntityRecord) waiting[0];
        er.visioID = visioIndex;
        try {
            // Failures are logged, not thrown, because this is a notification; startEntity has
            // already freed the indices.
            startEntity(er, (ContainerStartup) waiting[1]);
        } catch (Exception ex) {
            owner.logSevere("Cannot start entity: " + containerName + "\ndue to: " + ex.toString());
        }
    }

    private void startEntity(EntityRecord er, ContainerStartup cs) throws Exception {
        // No container startup: the entity is logged at once, and platform = null marks it as
        // containerless, which destroyEntity relies on.
        if (cs == null) {
            er.platform = null;
            loggedEntities.put(er.containerName, er);
            owner.gisShell.sendTopicToLocal("ENTITY_LOGGED", er);
            updateGui();
            return;
        }
        PlatformRecord platform = null;
        // Picks the platform with the fewest entities; on a tie the first one in iteration order
        // wins. Example: A with 2 and B with 1 picks B.
        for (PlatformRecord elem : owner.platformAdministrator.getLoggedPlatforms()) {
            if (platform == null || elem.entities.size() < platform.entities.size()) {
                platform = elem;
            }
        }
        if (platform == null) {
            // The entity is in no map yet, so only its indices need freeing before the failure is
            // reported.
            entityRemoved(er);
            throw new Exception("No platform is logged in to start entity: " + er.containerName);
        }
        er.platform = platform;
        // The entity is registered before the container is created so that its login can be
        // matched; if creation fails, this is undone.
        platform.entities.add(er.containerName);
        notLoggedEntities.put(er.containerName, er);
        // Naming the container after the entity lets login and logout events find the record by
        // name.
        cs.setName(er.containerName);
        try {
            Platform.createContainer(cs);
        } catch (Exception ex) {
            notLoggedEntities.remove(er.containerName);
            entityRemoved(er);
            throw ex;
        }
    }

    /**
     * Pauses the simulation until the entities just created have logged in, if the configuration
     * asks for it (WaitForEntityCreation).
     */
    public void entityGroupCreated() {
        // Pauses only once per group, and only if some created entity has not logged in yet.
        if (owner.waitForEntityCreation && !creationPause && notLoggedEntities.size() + waitingForVisioIndex.size() > 0) {
            creationPause = true;
            owner.gisShell.sendTopicToLocal("ENTITY_CREATION_PAUSE_SIMULATION", Boolean.toString(true));
        }
    }

    public void entityLogin(String containerName, Address address) {
        EntityRecord er = notLoggedEntities.remove(containerName);
        if (er == null) {
            // A repeated login of an already logged entity is ignored silently; only unknown names
            // are warned about.
            if (!loggedEntities.containsKey(containerName)) {
                owner.logWarning("Unknown entity container logged in: " + containerName);
            }
            return;
        }
        // An address that is already set is kept.
        if (er.address == null) {
            er.address = address;
        }
        loggedEntities.put(containerName, er);
        owner.logInfo("Entity logged in: " + containerName);
        // The descriptor goes to the entity's container before ENTITY_LOGGED is published locally.
        owner.gisShell.sendTopic(containerName, "ENTITY_CONNECTION", er.entityDescriptor);
        owner.gisShell.sendTopicToLocal("ENTITY_LOGGED", er);
        releaseCreationPause();
        updateGui();
    }

    public void entityLogout(String containerName) {
        // A logged entity publishes ENTITY_LOGOUT; a not-logged one is removed without it; an
        // unknown name does nothing.
        EntityRecord er = loggedEntities.remove(containerName);
        if (er != null) {
            owner.logInfo("Entity logged out: " + containerName);
            owner.gisShell.sendTopicToLocal("ENTITY_LOGOUT", er);
        } else if ((er = notLoggedEntities.remove(containerName)) == null) {
            return;
        }
        entityRemoved(er);
    }

    /**
     * Shuts the entity's container down; an entity without container is logged out at once.
     */
    public void destroyEntity(String containerName) {
        Object[] waiting = waitingForVisioIndex.remove(containerName);
        // A waiting entity is in neither of the two maps this lookup searches, so er is null for
        // it.
        EntityRecord er = getEntityByContainerName(containerName);
        if (waiting != null) {
            entityRemoved((EntityRecord) waiting[0]);
        } else if (er != null && er.platform == null) {
            entityLogout(containerName);
        } else if (er != null) {
            // The record is not removed here.
            owner.shutdownEntityContainer(er);
        }
    }

    public void removeNotLoggedEntities() {
        // Records are collected and the maps cleared before entityRemoved runs, so the creation
        // pause check already sees zero pending entities.
        ArrayList<EntityRecord> removed = new ArrayList<EntityRecord>(notLoggedEntities.values());
        for (Object[] waiting : waitingForVisioIndex.values()) {
            removed.add((EntityRecord) waiting[0]);
        }
        notLoggedEntities.clear();
        waitingForVisioIndex.clear();
        for (EntityRecord er : removed) {
            entityRemoved(er);
        }
    }

    /**
     * Runs r once no entity is left (at once if there is none).
     */
    public void waitForNoEntity(Runnable r) {
        if (getRunningEntities() == 0) {
            r.run();
        } else {
            noEntityWaiters.add(r);
        }
    }

    public void distributeAllCreateEntities(String target) {
        // Sends one CURRENT_ENTITIES topic per logged entity, with target as the reason.
        for (EntityRecord er : loggedEntities.values()) {
            owner.gisShell.sendTopicToLocal("CURRENT_ENTITIES", er, target);
        }
    }

    private void entityRemoved(EntityRecord er) {
        // Frees the slot index; a visio ID is freed only into the owner's allocator, which exists
        // only if one was ever created.
        slotAllocator.freeVisioID((short) er.indexToSlotArray);
        if (owner.objectIndexAllocator != null) {
            owner.objectIndexAllocator.freeVisioID(er.visioID);
        }
        if (er.platform != null) {
            er.platform.entities.remove(er.containerName);
        }
        releaseCreationPause();
        updateGui();
        // The GUI and the end-of-scenario test run before the waiters, with the maps already
        // updated.
        owner.testEndOfScenario();
        if (getRunningEntities() == 0 && !noEntityWaiters.isEmpty()) {
            // Copied and cleared before running, so a waiter that changes the list doesn't disturb
            // the loop.
            ArrayList<Runnable> waiters = new ArrayList<Runnable>(noEntityWaiters);
            noEntityWaiters.clear();
            for (Runnable r : waiters) {
                r.run();
            }
        }
    }

    private void releaseCreationPause() {
        // Lifted only when no entity is left either waiting for a visio index or not logged in.
        if (creationPause && notLoggedEntities.size() + waitingForVisioIndex.size() == 0) {
            creationPause = false;
            owner.gisShell.sendTopicToLocal("ENTITY_CREATION_PAUSE_SIMULATION", Boolean.toString(false));
        }
    }

    private void updateGui() {
        // There is no window when gui is null.
        if (owner.gui != null) {
            owner.gui.entitiesChanged(getLoggedEntities());
        }
    }
}
