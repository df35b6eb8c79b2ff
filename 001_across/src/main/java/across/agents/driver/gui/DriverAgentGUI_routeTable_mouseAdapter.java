/*
 * Forwards every mouse click to routeTable_mouseClicked of the given DriverAgentGUI; other mouse
 * events keep MouseAdapter's empty handlers.
 */
package across.agents.driver.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DriverAgentGUI_routeTable_mouseAdapter extends MouseAdapter {
    DriverAgentGUI adaptee;
    DriverAgentGUI_routeTable_mouseAdapter(DriverAgentGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void mouseClicked(MouseEvent e) {
        adaptee.routeTable_mouseClicked(e);
    }
}
