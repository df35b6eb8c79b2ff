/*
 * Forwards each Quit button action event to the owning MRDialog, whose handler then disposes the
 * dialog.
 */
package across.visio.visual;

import java.awt.event.ActionEvent;

class MRDialog_quitButton_actionAdapter implements java.awt.event.ActionListener {
  MRDialog adaptee;

  MRDialog_quitButton_actionAdapter(MRDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.quitButton_actionPerformed(e);
  }
}
