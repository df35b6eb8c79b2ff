/*
 * Restores each frame's location from user preferences, keyed by its agent's container name and
 * agent name, and writes the location back whenever the frame is moved.
 */
package lormero.util.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import lormero.container.agent.Agent;

/**
 * A window that reopens where its agent's window was last moved to; new ones open side by side.
 */
public class RememberPositionJFrame extends JFrame {

    private static int opened;

    public RememberPositionJFrame(Agent owner) {
        final Preferences prefs = Preferences.userNodeForPackage(RememberPositionJFrame.class);
        final String key = owner.getContainer().getContainerName() + "." + owner.getName();
        int n = opened++;
        // Without a stored position, the fifth frame opened (n=4) goes to 0,260, and the
        // thirteenth (n=12) wraps back to 0,0.
        setLocation(prefs.getInt(key + ".x", 340 * (n % 4)), prefs.getInt(key + ".y", 260 * (n / 4 % 3)));
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                prefs.putInt(key + ".x", getX());
                prefs.putInt(key + ".y", getY());
            }
        });
    }
}
