/*
 * Serializable message content for accident-handling resolution: an accident description and the
 * priority one centre bids for it. The resolver's tasks set the fields directly; toString gives
 * the accident name and priority, e.g. "acc1 42".
 */
package across.agents.emergency.centre;

import across.data.simulation.SimulationObjectDescription;

import java.io.Serializable;

public class AccidentsHandlingProtocolData  implements Serializable {
    protected SimulationObjectDescription sod;
    protected int priority;


    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public SimulationObjectDescription getSod() {
        return sod;
    }

    public void setSod(SimulationObjectDescription sod) {
        this.sod = sod;
    }

    public String toString() {
        return sod.getName() + " " + priority;
    }
}
