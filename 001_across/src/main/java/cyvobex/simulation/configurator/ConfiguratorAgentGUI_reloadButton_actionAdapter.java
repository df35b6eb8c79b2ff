/*
 * Forwards reload button clicks to the GUI's `reloadButton_actionPerformed`, which queues the
 * configuration reload on the agent.
 */
package cyvobex.simulation.configurator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfiguratorAgentGUI_reloadButton_actionAdapter implements ActionListener {

    private ConfiguratorAgentGUI adaptee;

    ConfiguratorAgentGUI_reloadButton_actionAdapter(ConfiguratorAgentGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        adaptee.reloadButton_actionPerformed(actionEvent);
    }
}
