/*
 * A JAXB-bound record of one library. Field access binds the fields directly, propOrder fixes the
 * element order Name, Description, LibUser, and the user list is created on first request.
 */
package lormero.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** A library stored by the container's library manager and the agents that use it. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "name",
        "description",
        "libUser"
})
@XmlRootElement(name = "LibInfo")
public class LibInfo
        implements Serializable {

    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "LibUser")
    protected List<LibUser> libUser;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    // Returns the live list, created empty on first call; additions go straight into this object
    // and into what it marshals.
    public List<LibUser> getLibUser() {
        if (libUser == null) {
            libUser = new ArrayList<>();
        }
        return this.libUser;
    }

    /** An agent using the library. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class LibUser
            implements Serializable {

        /**
         * With no accessors, this name is set and read only through JAXB's field binding.
         */
        @XmlElement(name = "Name", required = true)
        protected String name;
    }
}
