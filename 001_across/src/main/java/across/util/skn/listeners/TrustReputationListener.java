package across.util.skn.listeners;

import across.data.trust.Trustfulness;

/**
 * Told of the members' trust values after a coalition updated them.
 */
public interface TrustReputationListener {

    void handleNewTrustValues(Trustfulness trustfulness);
}
