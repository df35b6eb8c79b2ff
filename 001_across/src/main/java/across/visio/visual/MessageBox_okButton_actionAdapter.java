/*
 * Routes action events from the OK button to the MessageBox it was built for, which disposes
 * itself.
 */
package across.visio.visual;

import java.awt.event.ActionEvent;

class MessageBox_okButton_actionAdapter implements java.awt.event.ActionListener {
  MessageBox adaptee;

  MessageBox_okButton_actionAdapter(MessageBox adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.okButton_actionPerformed(e);
  }
}
