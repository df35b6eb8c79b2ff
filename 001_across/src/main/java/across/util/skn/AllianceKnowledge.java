/*
 * Keeps a named group of agents as an agent set, with its name fixed at construction.
 */
package across.util.skn;

import across.util.skn.util.AgentSet;

public class AllianceKnowledge extends AgentSet {
    protected String name;
    protected SocialSubject socSubj;

    public AllianceKnowledge(String allianceName) {
        this.name = allianceName;
    }

    public String getName() {
        return name;
    }

    public SocialSubject getSocSubj(){
        return socSubj;
    }

    /**
     * Always true: unlike an agent, whose accessibility comes from its container, an alliance has
     * no container to consult.
     */
    public boolean isAccessible() {
        return true;
    }
}
