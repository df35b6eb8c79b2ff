package cyvobex.simulation.entitysimulator;

import lormero.util.gui.RememberPositionJFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * Window of the EntitySimulatorAgent: simulation time, Pause/Start button and a 19-step speed
 * slider (position 9 = normal speed). The agent updates the controls.
 */
public class EntitySimulatorGUI extends RememberPositionJFrame {

    private final EntitySimulatorAgent owner;

    JLabel currentTime = new JLabel();
    JButton pauseButton = new JButton();
    /**
     * Slider positions run from 0 to 18, starting at 9.
     */
    JSlider jSlider1 = new JSlider(0, 18, 9);
    JLabel currentSpeed = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    public EntitySimulatorGUI(EntitySimulatorAgent owner) {
        super(owner);
        this.owner = owner;
        try {
            jbInit();
            setTitle("Entity Simulator");
            setSize(300, 150);
            setVisible(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.getContentPane().setLayout(gridBagLayout1);
        currentTime.setText("0 s");
        pauseButton.setText("Pause");
        pauseButton.addActionListener(new EntitySimulatorGUI_pauseButton_actionAdapter(this));
        // Only the user's release of the slider changes the speed; the agent sets its value too.
        jSlider1.setFocusable(false);
        jSlider1.addMouseListener(new EntitySimulatorGUI_jSlider1_mouseAdapter(this));
        // The initial label matches the slider's starting position.
        currentSpeed.setText(owner.texts[9]);
        this.getContentPane().add(currentTime, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        this.getContentPane().add(pauseButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        this.getContentPane().add(jSlider1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        this.getContentPane().add(currentSpeed, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
    }

    public void pauseButton_actionPerformed(ActionEvent actionEvent) {
        // The button's text decides the request: "Pause" asks for pause(true), and any other text
        // asks for pause(false).
        final boolean pause = pauseButton.getText().equals("Pause");
        owner.addEvent(new Runnable() {

            public void run() {
                owner.pause(pause);
            }
        });
    }

    public void jSlider1_mouseReleased(MouseEvent e) {
        // The position is read on the Swing thread at the moment of release and captured in a
        // final variable for the queued event.
        final int position = jSlider1.getValue();
        owner.addEvent(new Runnable() {

            public void run() {
                owner.sliderUpdated(position);
            }
        });
    }
}

/**
 * Forwards the button's action events to the window's handler.
 */
class EntitySimulatorGUI_pauseButton_actionAdapter implements ActionListener {

    private EntitySimulatorGUI adaptee;

    EntitySimulatorGUI_pauseButton_actionAdapter(EntitySimulatorGUI adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        adaptee.pauseButton_actionPerformed(actionEvent);
    }
}

/**
 * Only mouse release is forwarded, so dragging the slider sends nothing until the button is let
 * go.
 */
class EntitySimulatorGUI_jSlider1_mouseAdapter extends MouseAdapter {

    private EntitySimulatorGUI adaptee;

    EntitySimulatorGUI_jSlider1_mouseAdapter(EntitySimulatorGUI adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        adaptee.jSlider1_mouseReleased(e);
    }
}
