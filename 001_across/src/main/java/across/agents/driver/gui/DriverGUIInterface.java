/*
 * Contract through which a driver GUI reads the agent's map state, including a two-dimensional
 * RoadInfo table, and sends XML requests back.
 */
package across.agents.driver.gui;

import across.agents.driver.data.RoadInfo;

import lormero.container.AgentContainer;

import java.util.LinkedList;

public interface DriverGUIInterface {
    public String getName();
    public LinkedList getWaypoints();
    public String getActualNode();
    public LinkedList getNodeNames();
    public RoadInfo[][] getArcs();
    public AgentContainer getContainer();
    public void sendRequest(String xmlText);
}
