/*
 * Serializable message content that links a team leader's Address and its members' Addresses to
 * two TransportCfp values, the whole CFP and the part asked of the member. The member list is the
 * only collection and is built lazily.
 */
package across.data;

import lormero.container.transport.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A team leader's query to a team member: the whole CFP and the part the member should carry.
 */
public class TeamProposal implements Serializable {

    private Address TeamLeader;
    private List<Address> TeamMember;
    private TransportCfp TransportCfp;
    /**
     * Same TransportCfp type as the whole CFP, holding only the services asked of this member.
     */
    private TransportCfp RequestedServices;

    public Address getTeamLeader() {
        return TeamLeader;
    }

    public void setTeamLeader(Address value) {
        this.TeamLeader = value;
    }

    /**
     * Creates the member list on first call, so it is never null; members are added to the
     * returned list, since there is no setter.
     */
    public List<Address> getTeamMember() {
        if (TeamMember == null) {
            TeamMember = new ArrayList<Address>();
        }
        return this.TeamMember;
    }

    public TransportCfp getTransportCfp() {
        return TransportCfp;
    }

    public void setTransportCfp(TransportCfp value) {
        this.TransportCfp = value;
    }

    public TransportCfp getRequestedServices() {
        return RequestedServices;
    }

    public void setRequestedServices(TransportCfp value) {
        this.RequestedServices = value;
    }
}
