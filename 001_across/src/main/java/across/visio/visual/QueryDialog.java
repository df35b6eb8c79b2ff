/*
 * Builds a modal dialog with a city combo box and a leader combo box above an Evaluate button.
 * Both boxes are public and start empty, so the code that opens the dialog fills them. Pressing
 * Evaluate disposes the dialog.
 */
package across.visio.visual;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Modal dialog for a query to an agent: the city and the leader it is about (filled by MRDialog).
 * Evaluate closes it.
 */
public class QueryDialog extends JDialog {
    public JComboBox cityBox = new JComboBox();
    public JComboBox leaderBox = new JComboBox();
    JButton evaluateButton = new JButton("Evaluate");

    public QueryDialog(String agentName, java.util.List otherAgents, VisAgent owner) {
        // A null parent frame and modal true mean setVisible blocks its caller until the dialog is
        // closed.
        super((Frame) null, "Query to " + agentName, true);
        // Three rows of two cells with 5-pixel gaps; the empty label keeps the button in the
        // right-hand cell of the last row.
        getContentPane().setLayout(new GridLayout(3, 2, 5, 5));
        getContentPane().add(new JLabel("City"));
        getContentPane().add(cityBox);
        getContentPane().add(new JLabel("Leader"));
        getContentPane().add(leaderBox);
        getContentPane().add(new JLabel());
        getContentPane().add(evaluateButton);
        evaluateButton.addAncestorListener(new QueryDialog_evaluateButton_ancestorAdapter(this));
        evaluateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(null);
    }
}
