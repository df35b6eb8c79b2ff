/*
 * Listens for ancestor events on behalf of a QueryDialog; all three callbacks have empty bodies,
 * so no event changes anything.
 */
package across.visio.visual;

import javax.swing.event.AncestorEvent;

class QueryDialog_evaluateButton_ancestorAdapter implements javax.swing.event.AncestorListener {
  QueryDialog adaptee;

  QueryDialog_evaluateButton_ancestorAdapter(QueryDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void ancestorAdded(AncestorEvent e) {

  }

  public void ancestorRemoved(AncestorEvent e) {

  }

  public void ancestorMoved(AncestorEvent e) {
  }

}
