/*
 * Shows a location's books as read-only text in a scrollable window that remembers its position.
 * The constructor builds the window on the Swing event thread. setAll formats the books on the
 * caller's thread and passes the finished text to the event thread. On a headless system both
 * return at once, so no window is built and the text area stays null.
 */
package across.agents.location.gui;

import across.agents.location.LocationAgent;
import across.agents.location.accounts.StockOfferDemand;

import lormero.util.gui.RememberPositionJFrame;

import java.awt.GraphicsEnvironment;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The window of a location: its books (available, reserved, waiting for pickup, expected,
 * private stock and demand). Without a display nothing is shown.
 */
public class LocationAgentGUI {
    /**
     * Set and read only on the Swing event thread; null until the window exists, so text sent
     * earlier is dropped.
     */
    private JTextArea text;

    public LocationAgentGUI(final LocationAgent owner) {
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                RememberPositionJFrame frame = new RememberPositionJFrame(owner);
                frame.setTitle("Location " + owner.getName());
                text = new JTextArea(20, 30);
                text.setEditable(false);
                frame.getContentPane().add(new JScrollPane(text));
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    public void setAll(StockOfferDemand books) {
        if (GraphicsEnvironment.isHeadless()) return;
        // The text is built before invokeLater, so the runnable only copies an already finished
        // string into the area.
        final StringBuilder sb = new StringBuilder(books.toString("Books"));
        sb.append("Expected\n");
        for (Object o : books.getGoodsExpected()) sb.append(o).append('\n');
        sb.append("Private stock\n");
        for (Object o : books.getGoodsPrivate()) sb.append(o).append('\n');
        sb.append("Demand\n");
        for (Object o : books.getGoodsDemand()) sb.append(o).append('\n');
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (text != null) text.setText(sb.toString());
            }
        });
    }
}
