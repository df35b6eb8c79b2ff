package lormero.ontology;

import java.io.Serializable;

import lormero.container.transport.Address;

/** One message passed from one agent to another, content of the GIS topic COMMUNICATION_INFO. */
public class CommunicationInfo
        implements Serializable {

    protected Address from;
    protected Address to;

    public CommunicationInfo(Address from, Address to) {
        this.from = from;
        this.to = to;
    }

    public Address getFrom() {
        return from;
    }

    public Address getTo() {
        return to;
    }
}
