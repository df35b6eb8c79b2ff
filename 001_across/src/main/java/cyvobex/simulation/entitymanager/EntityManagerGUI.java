/*
 * Builds a window whose buttons never act directly: onClick queues each action on the agent, so
 * the agent's methods run on its thread and not on the Swing thread. In the other direction, the
 * agent pushes lists of entities and platforms in through entitiesChanged and platformsChanged,
 * which rebuild the combo boxes on the Swing thread. The shutdown and show-entity actions read the
 * combo selection when the queued action runs, not at the moment of the click.
 */
package cyvobex.simulation.entitymanager;

import lormero.util.gui.RememberPositionJFrame;

import cyvobex.simulation.global.EntityRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Window of the EntityManagerAgent: starts, replays, resets and ends the scenario, shows
 * container windows and shuts single entity or platform containers down.
 */
public class EntityManagerGUI extends RememberPositionJFrame {

    /**
     * The agent that receives every queued button action.
     */
    private final EntityManagerAgent owner;

    JButton startScenario = new JButton("Start");
    JButton startPlanPhase = new JButton("Plan phase");
    JButton replayButton = new JButton("Replay");
    JButton resetButton = new JButton("Reset");
    JButton killAllButton = new JButton("Kill all");
    JButton showACButton = new JButton("Show container GUI");
    /**
     * Holds wrappers, so the list shows container names while the selected record stays reachable.
     */
    JComboBox<EntityRecordItem> entityComboBox = new JComboBox<EntityRecordItem>();
    JButton showEntityACButton = new JButton("Show entity GUI");
    JButton shutdownEntityButton = new JButton("Shut down entity");
    /**
     * PlatformRecord.toString returns the platform name, so no wrapper is needed here.
     */
    JComboBox<PlatformRecord> platformComboBox = new JComboBox<PlatformRecord>();
    JButton shutdownPlatformButton = new JButton("Shut down platform");
    /**
     * The fields are package-visible, so other classes in the package can reach these controls.
     */
    JPanel jPanel1 = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    /**
     * Shows an entity by its container name.
     */
    static class EntityRecordItem {

        /**
         * The record of the entity this item shows and that the entity actions use.
         */
        final EntityRecord entityRecord;

        EntityRecordItem(EntityRecord entityRecord) {
            this.entityRecord = entityRecord;
        }

        @Override
        public String toString() {
            // JComboBox displays each item by its toString, hence the container name.
            return entityRecord.containerName;
        }
    }

    public EntityManagerGUI(EntityManagerAgent owner) {
        super(owner);
        this.owner = owner;
        // If the layout fails, the stack trace is printed and the frame is still constructed.
        try {
            jbInit();
            setTitle("Entity Manager Agent");
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        jPanel1.setLayout(gridBagLayout1);
        this.getContentPane().add(jPanel1);
        // The first six buttons fill rows 0 to 2, two per row: i = 0 goes to (0,0), i = 1 to
        // (1,0), i = 5 to (1,2); the combo boxes start at row 3.
        JButton[] buttons = {startScenario, startPlanPhase, replayButton, resetButton, killAllButton, showACButton};
        for (int i = 0; i < buttons.length; i++) {
            jPanel1.add(buttons[i], constraints(i % 2, i / 2));
        }
        jPanel1.add(entityComboBox, constraints(0, 3));
        jPanel1.add(showEntityACButton, constraints(0, 4));
        jPanel1.add(shutdownEntityButton, constraints(1, 4));
        jPanel1.add(platformComboBox, constraints(0, 5));
        jPanel1.add(shutdownPlatformButton, constraints(1, 5));
        // At startup, plan phase and replay are hidden and reset is disabled.
        startPlanPhase.setVisible(false);
        replayButton.setVisible(false);
        resetButton.setEnabled(false);
        onClick(startScenario, new Runnable() {

            public void run() {
                owner.startScenario();
            }
        });
        onClick(startPlanPhase, new Runnable() {

            public void run() {
                owner.startPlanPhase();
            }
        });
        onClick(replayButton, new Runnable() {

            public void run() {
                owner.startReplay();
            }
        });
        onClick(resetButton, new Runnable() {

            public void run() {
                owner.resetScenario();
            }
        });
        onClick(killAllButton, new Runnable() {

            public void run() {
                owner.killAll();
            }
        });
        onClick(showACButton, new Runnable() {

            public void run() {
                owner.showAC();
            }
        });
        onClick(showEntityACButton, new Runnable() {

            public void run() {
                // The selection is null when the box is empty, so nothing is sent.
                EntityRecordItem item = (EntityRecordItem) entityComboBox.getSelectedItem();
                if (item != null) {
                    owner.showPlaneAC(item.entityRecord);
                }
            }
        });
        onClick(shutdownEntityButton, new Runnable() {

            public void run() {
                EntityRecordItem item = (EntityRecordItem) entityComboBox.getSelectedItem();
                if (item != null) {
                    owner.shutdownEntityContainer(item.entityRecord);
                }
            }
        });
        onClick(shutdownPlatformButton, new Runnable() {

            public void run() {
                PlatformRecord platform = (PlatformRecord) platformComboBox.getSelectedItem();
                if (platform != null) {
                    owner.shutdownPlatformContainer(platform);
                }
            }
        });
    }

    private static GridBagConstraints constraints(int x, int y) {
        // A weightx of 0.5 in both columns shares the width equally; HORIZONTAL fill stretches
        // each control, with 5-pixel insets all round.
        return new GridBagConstraints(x, y, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
    }

    /**
     * The button runs the action on the agent's thread.
     */
    private void onClick(JButton button, final Runnable action) {
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The click only queues the action; the action itself runs later on the agent's
                // thread.
                owner.addEvent(action);
            }
        });
    }

    /**
     * Called on the agent's thread with the logged entities.
     */
    void entitiesChanged(final Collection<EntityRecord> entities) {
        // The agent passes a fresh copy, which is read only later when the Swing thread runs this.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Rebuilding clears the current selection.
                entityComboBox.removeAllItems();
                for (EntityRecord er : entities) {
                    entityComboBox.addItem(new EntityRecordItem(er));
                }
            }
        });
    }

    /**
     * Called on the agent's thread with the logged platforms.
     */
    void platformsChanged(final Collection<PlatformRecord> platforms) {
        // Same pattern for platforms: the list is rebuilt on the Swing thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                platformComboBox.removeAllItems();
                for (PlatformRecord platform : platforms) {
                    platformComboBox.addItem(platform);
                }
            }
        });
    }
}
