/*
 * Builds the configurator's Swing window and routes its actions to the agent as queued events, so
 * configuration work runs on the agent rather than on the Swing thread. The reload button queues
 * `reloadAndRedistributeConfig`. When more than one configuration file is listed, a combo box
 * first queues the change of filename and then clicks reload, so the filename event is queued
 * ahead of the reload. `reloadButton` and `configurationComboBox` are package-visible so the agent
 * can disable them while a simulation runs, and closing the window asks the agent to send
 * `KILL_ALL`.
 */
package cyvobex.simulation.configurator;

import lormero.util.gui.RememberPositionJFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ConfiguratorAgentGUI extends RememberPositionJFrame {

    private final ConfiguratorAgent owner;

    JButton reloadButton = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JComboBox configurationComboBox;
    JPanel jPanel1 = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();

    public ConfiguratorAgentGUI(ConfiguratorAgent owner) {
        // Construction errors are only printed, so the agent still receives a frame object even if
        // layout or display fails.
        super(owner);
        this.owner = owner;
        try {
            jbInit();
            setTitle("Configurator Agent");
            setSize(250, 150);
            setVisible(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.getContentPane().setLayout(gridBagLayout1);
        this.reloadButton.setText("Reload Configuration");
        this.reloadButton.addActionListener(new ConfiguratorAgentGUI_reloadButton_actionAdapter(this));
        addWindowListener(new ConfiguratorAgentGUI_this_windowAdapter(this));
        jPanel1.setLayout(gridBagLayout2);
        this.getContentPane().add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        jPanel1.add(reloadButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // With a single configuration file no combo box is created and the field stays null.
        if (this.owner.configFilenames.size() > 1) {
            this.configurationComboBox = new JComboBox(owner.configFilenames.toArray(new String[owner.configFilenames.size()]));
            jPanel1.add(this.configurationComboBox, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
            this.configurationComboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    configurationComboBox_actionPerformed(e);
                }
            });
        }
    }

    public void reloadButton_actionPerformed(ActionEvent actionEvent) {
        // Reloading runs later on the agent's event queue, not on the Swing thread.
        owner.addEvent(new Runnable() {

            public void run() {
                owner.reloadAndRedistributeConfig();
            }
        });
    }

    public void this_windowClosed(WindowEvent e) {
        this.owner.closedGUI();
    }

    public void configurationComboBox_actionPerformed(ActionEvent e) {
        final String changeTo = (String) this.configurationComboBox.getSelectedItem();
        owner.addEvent(new Runnable() {

            public void run() {
                owner.currentConfigFilename = changeTo;
            }
        });
        // `doClick` fires the reload listener at once, after the filename event is already queued.
        this.reloadButton.doClick();
        // Moves focus off the combo box once the selection has been handled.
        this.configurationComboBox.transferFocus();
    }
}
