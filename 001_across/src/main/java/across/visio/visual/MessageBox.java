package across.visio.visual;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays a simple massage box dialog containing a single <I>OK</I>
 * button.
 *
 */
public class MessageBox extends JDialog {
  JPanel panel1 = new JPanel();
  JLabel text = new JLabel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JButton okButton = new JButton();

  /**
   * Constructs the dialog for a given message.
   * This constructor just displays the text passed as the second parameter.
   * @param title the title of the dialog.
   * @param text the text to be displayed.
   */
  public MessageBox(String title, String text) {
    // Modal with no owner frame: setVisible(true) blocks until OK disposes the dialog.
    super((Frame)null, title, true);
    try {
      jbInit();
      // The text is set before pack, so the packed size fits the message.
      this.text.setText(text);
      pack();
      //center the dialog on screen
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation( (d.width - getWidth()) / 2,
                  (d.height - getHeight()) / 2);
    }
    catch (Exception ex) {
      // On a layout failure the trace is printed and the dialog is left unsized and uncentered.
      ex.printStackTrace();
    }
  }

  /**
   * Constructs an empty dialog, displaying nothing.
   */
  public MessageBox(){
    // Empty title and empty message.
    this("","");
  }

  private void jbInit() throws Exception {
    panel1.setLayout(verticalFlowLayout1);
    text.setHorizontalAlignment(SwingConstants.CENTER);
    text.setHorizontalTextPosition(SwingConstants.CENTER);
    okButton.setSelected(true);
    okButton.setText("OK");
    okButton.addActionListener(new MessageBox_okButton_actionAdapter(this));
    setModal(true);
    // The dialog keeps the size and centered position computed by pack.
    setResizable(false);
    this.getContentPane().add(panel1);
    panel1.add(text, null);
    panel1.add(okButton, null);
  }

  void okButton_actionPerformed(ActionEvent e) {
    dispose();
  }
}
