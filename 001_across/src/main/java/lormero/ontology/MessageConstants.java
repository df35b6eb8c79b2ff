/*
 * Shared string constants, implicitly public static final as interface fields, naming
 * performatives and protocols.
 */
package lormero.ontology;

/** Performatives and protocol names of agent messages. */
public interface MessageConstants {

    String REQUEST = "REQUEST";
    String INFORM = "INFORM";
    String INFORM_DONE = "INFORM-DONE";
    String INFORM_RESULT = "INFORM-RESULT";
    String INFORM_TF = "INFORM-T/F";
    String AGREE = "AGREE";
    String FAILURE = "FAILURE";
    String REFUSE = "REFUSE";
    String NOT_UNDERSTOOD = "NOT-UNDERSTOOD";
    String CFP = "CFP";
    String PROPOSE = "PROPOSE";
    String ACCEPT_PROPOSAL = "ACCEPT-PROPOSAL";
    String REJECT_PROPOSAL = "REJECT-PROPOSAL";
    String SUBSCRIBE = "SUBSCRIBE";
    String QUERY_IF = "QUERY-IF";
    String QUERY_REF = "QUERY-REF";
    String CANCEL = "CANCEL";

    /**
     * REQUEST, INFORM and SUBSCRIBE are spelled the same as performatives and as protocols, so a
     * value's meaning comes from the message field it sits in.
     */
    String PROTOCOL_REQUEST = "REQUEST";
    String PROTOCOL_INFORM = "INFORM";
    String PROTOCOL_QUERY = "QUERY";
    String PROTOCOL_SUBSCRIBE = "SUBSCRIBE";
    String PROTOCOL_CONTRACT_NET = "CONTRACT-NET";
}
