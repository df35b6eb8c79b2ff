package lormero.util.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import lormero.container.agent.Agent;

/** A window that reopens where its agent's window was last moved to. */
public class RememberPositionJFrame extends JFrame {

    public RememberPositionJFrame(Agent owner) {
        final Preferences prefs = Preferences.userNodeForPackage(RememberPositionJFrame.class);
        final String key = owner.getContainer().getContainerName() + "." + owner.getName();
        setLocation(prefs.getInt(key + ".x", 0), prefs.getInt(key + ".y", 0));
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                prefs.putInt(key + ".x", getX());
                prefs.putInt(key + ".y", getY());
            }
        });
    }
}
