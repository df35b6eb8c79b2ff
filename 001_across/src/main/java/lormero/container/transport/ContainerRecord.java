package lormero.container.transport;

import java.io.Serializable;

/** A container known to the platform. */
public class ContainerRecord implements Serializable {

    public Address address;

    public ContainerRecord(Address address) {
        this.address = address;
    }
}
