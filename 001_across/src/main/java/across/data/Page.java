package across.data;

import lormero.container.transport.Address;

import java.io.Serializable;

/**
 * The "yellow page" of an agent: its name, address and public parameters.
 */
public class Page implements Serializable {

    /**
     * Plain accessors only and no XML bindings, so all three fields stay null until a setter is
     * called.
     */
    private String Name;
    /**
     * Agent's container address, held by reference: the setter stores the object it is given.
     */
    private Address Address;
    private PublicParams PublicParams;

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public Address getAddress() {
        return Address;
    }

    public void setAddress(Address value) {
        this.Address = value;
    }

    public PublicParams getPublicParams() {
        return PublicParams;
    }

    public void setPublicParams(PublicParams value) {
        this.PublicParams = value;
    }
}
