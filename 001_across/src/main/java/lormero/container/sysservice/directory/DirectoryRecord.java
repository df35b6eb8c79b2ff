package lormero.container.sysservice.directory;

import lormero.container.transport.Address;

import java.io.Serializable;

/**
 * One registered agent: its address, its container and the names of the services it offers.
 */
public class DirectoryRecord implements Serializable {

    public Address address;
    public String containerName;
    private final String[] services;

    public DirectoryRecord(Address address, String containerName, String[] services) {
        this.address = address;
        this.containerName = containerName;
        this.services = services;
    }

    public String[] getServices() {
        return services;
    }
}
