/*
 * Forwards every action event it receives, unchanged, to jButtonGo_actionPerformed of the
 * DriverAgentGUI given at construction.
 */
package across.agents.driver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DriverAgentGUI_jButtonGo_actionAdapter implements ActionListener {
    DriverAgentGUI adaptee;
    DriverAgentGUI_jButtonGo_actionAdapter(DriverAgentGUI adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonGo_actionPerformed(e);
    }
}
