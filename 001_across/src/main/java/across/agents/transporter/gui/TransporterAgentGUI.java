/*
 * Shows, in a Swing window, one text line per proposal this transporter made. The constructor
 * queues the window's creation on the event dispatch thread, and addMyProposal formats each
 * proposal and queues its line on that same thread. The list model is the state both share, so
 * lines appear in the order they were added. When no display is present, both methods return at
 * once and nothing is built.
 */
package across.agents.transporter.gui;

import across.agents.transporter.TransporterAgent;
import across.data.ItemCoverage;
import across.data.Proposal;

import lormero.util.gui.RememberPositionJFrame;

import java.awt.GraphicsEnvironment;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The window of a transporter: the proposals it made as a team member. Without a display nothing
 * is shown.
 */
public class TransporterAgentGUI {
    /**
     * Lines are only added on the event dispatch thread. In headless mode the model stays empty.
     */
    private final DefaultListModel<String> proposals = new DefaultListModel<String>();

    public TransporterAgentGUI(final TransporterAgent owner) {
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                RememberPositionJFrame frame = new RememberPositionJFrame(owner);
                frame.setTitle("Transporter " + owner.getName());
                frame.getContentPane().add(new JScrollPane(new JList<String>(proposals)));
                frame.setSize(400, 200);
                frame.setVisible(true);
            }
        });
    }

    public void addMyProposal(Proposal p) {
        if (p == null || GraphicsEnvironment.isHeadless()) return;
        // Example: request "r1", total price P, items 5 and 8 covered 0.5 and 1.0 give "r1 price
        // P: 5=0.5 8=1.0".
        final StringBuilder sb = new StringBuilder(p.getRequestid() + " price " + p.getTotalPrice() + ":");
        for (ItemCoverage ic : p.getItemCoverage()) sb.append(' ').append(ic.getItemid()).append('=').append(ic.getCoverage());
        // The text is built on the calling thread. Only the Swing model change is handed to the
        // event dispatch thread, because Swing models are not thread-safe.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                proposals.addElement(sb.toString());
            }
        });
    }
}
