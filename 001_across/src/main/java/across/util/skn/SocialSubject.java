package across.util.skn;

import across.data.PublicParams;

/**
 * A subject of the social knowledge (an agent or a container): its public identity, how
 * interesting it is to the owner and whether it can be reached.
 */
public abstract class SocialSubject {

    /**
     * public parameters the subject revealed, or null
     */
    public PublicParams publicIdentity;
    /**
     * how interesting the subject is to the owner; higher is more relevant
     */
    protected double interest;

    public double getInterest() {
        return interest;
    }

    public abstract boolean isAccessible();
}
