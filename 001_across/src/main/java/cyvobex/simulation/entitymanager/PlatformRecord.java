package cyvobex.simulation.entitymanager;

import lormero.container.transport.Address;

import java.util.LinkedHashSet;

/**
 * A platform logged in to the simulation: the container that represents it and the entity
 * containers started on it.
 */
public class PlatformRecord {

    /**
     * Name of the platform's container, the target of its COMMAND topic.
     */
    public String name;
    public Address address;
    public LinkedHashSet<String> entities = new LinkedHashSet<String>();

    public PlatformRecord(String name, Address address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public String toString() {
        return name;
    }
}
