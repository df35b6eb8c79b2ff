package lormero.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lormero.container.transport.Address;

/** The containers a container can currently reach, content of the GIS topic VISIBILITY_UPDATES. */
public class VisibilityUpdate
        implements Serializable {

    protected List<Address> visibleContainerAddress;

    /** @return the live list of visible container addresses */
    public List<Address> getVisibleContainerAddress() {
        if (visibleContainerAddress == null) {
            visibleContainerAddress = new ArrayList<>();
        }
        return this.visibleContainerAddress;
    }
}
