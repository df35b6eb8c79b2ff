/*
 * Serializable message that bundles the accepted Proposal, the TransportCfp it answers, the team
 * leader's Address and the members' Addresses. It has only accessors; the member list is built
 * lazily and has no setter.
 */
package across.data;

import lormero.container.transport.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A team leader's request to a member to carry out its accepted proposal.
 */
public class TransportRequest implements Serializable {

    /**
     * Held by reference: the setter stores the given Proposal without copying it.
     */
    private Proposal Proposal;
    private TransportCfp TransportCfp;
    private Address TeamLeader;
    private List<Address> TeamMember;

    public Proposal getProposal() {
        return Proposal;
    }

    public void setProposal(Proposal value) {
        this.Proposal = value;
    }

    public TransportCfp getTransportCfp() {
        return TransportCfp;
    }

    public void setTransportCfp(TransportCfp value) {
        this.TransportCfp = value;
    }

    public Address getTeamLeader() {
        return TeamLeader;
    }

    public void setTeamLeader(Address value) {
        this.TeamLeader = value;
    }

    /**
     * Never returns null; the list is created on first call and returned as the field itself, so
     * members are added through it.
     */
    public List<Address> getTeamMember() {
        if (TeamMember == null) {
            TeamMember = new ArrayList<Address>();
        }
        return this.TeamMember;
    }
}
