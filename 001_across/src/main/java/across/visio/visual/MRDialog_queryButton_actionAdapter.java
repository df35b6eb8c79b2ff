/*
 * Forwards each action event from the Query button to the owning MRDialog's
 * queryButton_actionPerformed handler.
 */
package across.visio.visual;

import java.awt.event.ActionEvent;

class MRDialog_queryButton_actionAdapter implements java.awt.event.ActionListener {
  MRDialog adaptee;

  MRDialog_queryButton_actionAdapter(MRDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.queryButton_actionPerformed(e);
  }
}
