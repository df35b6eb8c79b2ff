/*
 * Records the logged platforms keyed by their derived platform address, so any container address
 * of a platform maps to the same entry. Registration replaces the entry for that address, and
 * deregistration goes by name; each change refreshes the window's platform list.
 */
package cyvobex.simulation.entitymanager;

import lormero.container.transport.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The platforms logged in on COMMAND, one per platform address: the containers of a known
 * platform (e.g. the entity containers started on it) are not registered again.
 */
public class PlatformAdministrator {

    private final EntityManagerAgent owner;
    /**
     * Insertion order is kept, and EntityAdministrator.startEntity relies on it to break ties
     * between equally loaded platforms.
     */
    private final LinkedHashMap<Address, PlatformRecord> platforms = new LinkedHashMap<Address, PlatformRecord>();

    public PlatformAdministrator(EntityManagerAgent owner) {
        this.owner = owner;
    }

    public Collection<PlatformRecord> getLoggedPlatforms() {
        return new ArrayList<PlatformRecord>(platforms.values());
    }

    public boolean isThisPlatformRegistred(Address address) {
        return platforms.containsKey(address.derivePlatformAddress());
    }

    public void registerPlatform(String name, Address address) {
        // Registering the same platform address again replaces its record with a new one that has
        // an empty entity set.
        platforms.put(address.derivePlatformAddress(), new PlatformRecord(name, address));
        owner.logInfo("Platform logged in: " + name + " " + address);
        updateGui();
    }

    public void deregisterPlatform(String name) {
        // Removes every record with that name and refreshes the GUI once per removal.
        Iterator<PlatformRecord> iter = platforms.values().iterator();
        while (iter.hasNext()) {
            if (iter.next().name.equals(name)) {
                iter.remove();
                owner.logInfo("Platform logged out: " + name);
                updateGui();
            }
        }
    }

    private void updateGui() {
        if (owner.gui != null) {
            owner.gui.platformsChanged(getLoggedPlatforms());
        }
    }
}
