package across.data;

import java.io.Serializable;

/**
 * Content that marks an advanced team request or proposal.
 */
public class AdvTeamProposal implements Serializable {
}
