/*
 * Passes each Cancel button click to the StatusDialog, which records it by setting its canceled
 * flag to true.
 */
package across.visio.visual;

import java.awt.event.ActionEvent;

class StatusDialog_CancelButton_actionAdapter implements java.awt.event.ActionListener {
  StatusDialog adaptee;

  StatusDialog_CancelButton_actionAdapter(StatusDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.CancelButton_actionPerformed(e);
  }
}
