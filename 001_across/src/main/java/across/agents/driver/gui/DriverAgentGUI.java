/*
 * Shows a driver's state in a Swing window and turns clicks into manual drives. The frame is
 * built, and every table update applied, on the event thread via invokeLater, while refresh reads
 * the owner's nodes, waypoints and position on the calling thread. A click on a row stores that
 * row's node as the target, and the Go button wraps it into the Waypoint text that the owner's
 * sendRequest parses.
 */
package across.agents.driver.gui;

import across.data.Waypoint;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The window of a driver: the map nodes with the planned route marked, its position, and a Go
 * button that sends the driver to the node chosen in the table. Without a display nothing is shown.
 */
public class DriverAgentGUI {
    private final DriverGUIInterface owner;
    private final DefaultTableModel routeModel = new DefaultTableModel(new Object[]{"Node", "Route"}, 0);
    private JTable routeTable;
    private JLabel position;
    private String target;

    public DriverAgentGUI(DriverGUIInterface owner) {
        this.owner = owner;
        // On a headless machine no window is built, and refresh returns at once.
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Driver " + DriverAgentGUI.this.owner.getName());
                routeTable = new JTable(routeModel);
                routeTable.addMouseListener(new DriverAgentGUI_routeTable_mouseAdapter(DriverAgentGUI.this));
                JButton jButtonGo = new JButton("Go");
                jButtonGo.addActionListener(new DriverAgentGUI_jButtonGo_actionAdapter(DriverAgentGUI.this));
                position = new JLabel();
                frame.getContentPane().add(position, BorderLayout.NORTH);
                frame.getContentPane().add(new JScrollPane(routeTable), BorderLayout.CENTER);
                frame.getContentPane().add(jButtonGo, BorderLayout.SOUTH);
                frame.setSize(300, 300);
                frame.setVisible(true);
            }
        });
    }

    /**
     * Shows the driver's nodes, route and position again.
     */
    public void refresh() {
        if (GraphicsEnvironment.isHeadless()) return;
        final Object[][] rows = new Object[owner.getNodeNames().size()][];
        for (int i = 0; i < rows.length; i++) {
            String node = (String) owner.getNodeNames().get(i);
            // step is the 1-based place of the node in the waypoint list, or 0 when the node is
            // absent, which shows as blank; for example, waypoints [B, C] mark C with 2.
            int step = 0;
            int k = 0;
            for (Object wp : owner.getWaypoints()) {
                k++;
                if (((Waypoint) wp).getLocationName().equals(node)) {
                    step = k;
                    break;
                }
            }
            rows[i] = new Object[]{node, step == 0 ? "" : Integer.toString(step)};
        }
        // Rows and position text are built here, and only the finished values go to the event
        // thread.
        final String at = "At: " + owner.getActualNode();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                routeModel.setRowCount(0);
                for (Object[] row : rows) routeModel.addRow(row);
                // The label exists only once the frame has been built on the event thread.
                if (position != null) position.setText(at);
            }
        });
    }

    void jButtonGo_actionPerformed(ActionEvent e) {
        // Without a clicked row, Go does nothing.
        if (target != null) owner.sendRequest("<Route><Waypoint>" + target + "</Waypoint></Route>");
    }

    void routeTable_mouseClicked(MouseEvent e) {
        int row = routeTable.rowAtPoint(e.getPoint());
        // rowAtPoint gives -1 below the last row, which leaves the target unchanged.
        if (row >= 0) target = (String) routeModel.getValueAt(row, 0);
    }
}
