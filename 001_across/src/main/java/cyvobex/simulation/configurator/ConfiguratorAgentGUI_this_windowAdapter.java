/*
 * Routes both the window-closing and the window-closed events to the GUI's `this_windowClosed`, so
 * `closedGUI` can run once for each of these events.
 */
package cyvobex.simulation.configurator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfiguratorAgentGUI_this_windowAdapter extends WindowAdapter {

    private ConfiguratorAgentGUI adaptee;

    ConfiguratorAgentGUI_this_windowAdapter(ConfiguratorAgentGUI adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        adaptee.this_windowClosed(e);
    }

    @Override
    public void windowClosing(WindowEvent e) {
        adaptee.this_windowClosed(e);
    }
}
