package across.visio.visual;

import across.visio.ont.DFAgentDescription;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Dialog displaying contnets of Meta-Reasoning for one agent. Consists of
 * two working panels, one containing tabbed panels with models of other
 * agents, the second one containing positive and negative examples of
 * current actions of the agent. A button in the bottom of the dialog is
 * used for starting a dialog for sending a Query to this agent.
 */
public class MRDialog extends JDialog {
  /**
   * One tab per agent, titled with the agent name. The M tabs hold positive and negative facts,
   * and the O tabs hold general and specific hypotheses.
   */
  JTabbedPane ModelMPanels = new JTabbedPane();
  JTabbedPane ModelOPanels = new JTabbedPane();
  JPanel jPanel1 = new JPanel();
  GridLayout gridLayout2 = new GridLayout();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  JButton queryButton = new JButton();
  JButton quitButton = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  private java.util.List otherAgents;
  private String agentName;
  private VisAgent owner;
  public QueryDialog actQDialog;

  /**
   * Stacks two titled, scrollable lists vertically: most general hypotheses on top, most specific
   * below.
   */
  private class ModelOPanel extends JPanel {
    ModelOPanel(String agentName, String[] descG, String[] descS) {
      GridLayout gridLayout = new GridLayout();
      this.setLayout(gridLayout);
      gridLayout.setColumns(1);
      gridLayout.setHgap(5);
      gridLayout.setRows(2);

      // panel with most general
      JPanel gPanel = new JPanel();
      GridLayout gGridLayout = new GridLayout();
      BorderLayout gBorderLayout = new BorderLayout();
      gPanel.setLayout(gBorderLayout);
      JLabel gLabel = new JLabel();
      gLabel.setText("Most general hypotheses about model");
      JScrollPane gScrollPane1 = new JScrollPane();
      JList gList = new JList(descG);
      gPanel.add(gLabel, BorderLayout.NORTH);
      gPanel.add(gScrollPane1, BorderLayout.CENTER);
      gScrollPane1.getViewport().add(gList);

      // panel with specific

      JPanel sPanel = new JPanel();
      GridLayout sGridLayout = new GridLayout();
      BorderLayout sBorderLayout = new BorderLayout();
      sPanel.setLayout(sBorderLayout);
      JLabel sLabel = new JLabel();
      sLabel.setText("Most specific hypotheses about model");
      JScrollPane sScrollPane1 = new JScrollPane();
      JList sList = new JList(descS);
      sPanel.add(sLabel, BorderLayout.NORTH);
      sPanel.add(sScrollPane1, BorderLayout.CENTER);
      sScrollPane1.getViewport().add(sList);

      add(gPanel);
      add(sPanel);

    }
  }

  /**
   * Same two-row layout as ModelOPanel, with positive facts on top and negative facts below.
   */
  private class ModelMPanel extends JPanel {
    ModelMPanel(String agentName, String[] positive, String[] negative) {
      GridLayout gridLayout = new GridLayout();
      this.setLayout(gridLayout);
      gridLayout.setColumns(1);
      gridLayout.setHgap(5);
      gridLayout.setRows(2);

      // panel with positive examples
      JPanel pPanel = new JPanel();
      GridLayout pGridLayout = new GridLayout();
      BorderLayout pBorderLayout = new BorderLayout();
      pPanel.setLayout(pBorderLayout);
      JLabel pLabel = new JLabel("Positive facts");
      JScrollPane pScrollPane1 = new JScrollPane();
      JList pList = new JList(positive);
      pPanel.add(pLabel, BorderLayout.NORTH);
      pPanel.add(pScrollPane1, BorderLayout.CENTER);
      pScrollPane1.getViewport().add(pList);

      // panel with negative examples

      JPanel nPanel = new JPanel();
      GridLayout nGridLayout = new GridLayout();
      BorderLayout nBorderLayout = new BorderLayout();
      nPanel.setLayout(nBorderLayout);
      JLabel nLabel = new JLabel("Negative facts");
      JScrollPane nScrollPane1 = new JScrollPane();
      JList nList = new JList(negative);
      nPanel.add(nLabel, BorderLayout.NORTH);
      nPanel.add(nScrollPane1, BorderLayout.CENTER);
      nScrollPane1.getViewport().add(nList);

      add(pPanel);
      add(nPanel);

    }
  }

  /**
   * Constructs a dialog bound to a specific agent.
   * @param agentName the name of the agent.
   * @param otherAgents the list of AIDs of other agents.
   * @param owner the visual representation of the agent,
   *   if there is any.
   */
  public MRDialog(String agentName, java.util.List otherAgents,
                  VisAgent owner) {
    // With no owner frame and modal set to true, setVisible(true) blocks the caller until the
    // dialog is disposed.
    super((Frame)null, "Meta-Reasoning Model of " + agentName, true);
    this.otherAgents=otherAgents;
    this.owner=owner;
    this.agentName=agentName;
    // If building the layout fails, the stack trace is printed and the dialog is still
    // constructed.
    try {
      jbInit();
      pack();
      //center the dialog on screen
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers the dialog on screen. For example, a 1024x768 screen and a 500x400 dialog give
      // (262, 184).
      setLocation( (d.width - getWidth()) / 2,
                  (d.height - getHeight()) / 2);

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Adds a new panel containing information on Order related model
   * of a given agent.
   * @param agentName the name of the agent.
   * @param descG the list of the most general hypothesis.
   * @param descS the list of the most specific hypothesis.
   */
  void addModelO(String agentName, String[] descG, String[] descS) {
    // Adding a second panel with the same agent name creates a second tab; it does not replace the
    // first.
    ModelOPanels.add(new ModelOPanel(agentName, descG, descS), agentName);
    // Adding a tab can change the preferred size, so the dialog is packed and centered again.
    pack();
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation( (d.width - getWidth()) / 2,
                (d.height - getHeight()) / 2);

  }

  /**
   * Adds a new panel containing information on FIPA Communication model
   * of a given agent.
   * @param agentName the name of the agent.
   * @param descG the list of positive examples.
   * @param descS the list of negative examples.
   */
  void addModelM(String agentName, String[] descG, String[] descS) {
    ModelMPanels.add(new ModelMPanel(agentName, descG, descS), agentName);
    pack();
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation( (d.width - getWidth()) / 2,
                (d.height - getHeight()) / 2);

  }

  private void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    // Each tab pane asks for 250x300. With two columns the content is about 500 wide.
    ModelOPanels.setPreferredSize(new Dimension(250, 300));
    ModelMPanels.setPreferredSize(new Dimension(250, 300));
    jPanel1.setLayout(gridLayout2);
    // Two columns, filled in add order: O models on the left, M models on the right.
    gridLayout2.setColumns(2);
    queryButton.setText("Query");
    queryButton.addActionListener(new MRDialog_queryButton_actionAdapter(this));
    quitButton.setText("Quit");
    quitButton.addActionListener(new MRDialog_quitButton_actionAdapter(this));
    jPanel2.setLayout(gridBagLayout1);
    jPanel2.setMaximumSize(new Dimension(32767, 32767));
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(ModelOPanels, null);
    jPanel1.add(ModelMPanels, null);
    this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(quitButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 10), 0, 0));
    // Query sits in column 0 and Quit in column 1. The 348-pixel left inset pushes both buttons
    // toward the right edge.
    jPanel2.add(queryButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 348, 5, 20), 0, 0));
  }

  void quitButton_actionPerformed(ActionEvent e) {
    dispose();
  }

  void queryButton_actionPerformed(ActionEvent e) {
    // A new QueryDialog is built on every click and replaces the earlier one in actQDialog.
    actQDialog=new QueryDialog(agentName,otherAgents,owner);

    // This needs an owner whose chain leads to citiesList, and every entry must be a String.
    // With the null owner used in main, the boxes stay empty.
    if (owner != null) {
    Iterator it=owner.owner._owner.citiesList.iterator();

    while (it.hasNext()) {
      String item=(String) it.next();
      actQDialog.cityBox.addItem(item);
    }

    it=owner.owner._agents.iterator();
    while (it.hasNext()) {
      VisAgent actVA=(VisAgent) it.next();
      DFAgentDescription actDF=actVA.dfAD;
      Iterator itServ=actDF.getServices().iterator();
      // Ends up true exactly when getServices() is non-empty.
      boolean contains=false;
      // any registered service makes the agent a leader candidate
      while (itServ.hasNext()) {
        String actServ=(String) itServ.next();
        contains=true;
      }
      if (contains) {
        actQDialog.leaderBox.addItem(actVA);
      }
    }
    }

    actQDialog.setVisible(true);
  }

  /**
   * Demo entry point. It shows the dialog with sample models and then a MessageBox.
   */
  public static void main(String args[]) {
    MRDialog mrDialog = new MRDialog("...",new java.util.LinkedList(),null);
    mrDialog.addModelO("Object agent",
                       new String[] {"gen1","gen2","gen3","gen4","gen5","gen6",
                       "gen1","gen2","gen3","gen4","gen5","gen6",},
                       new String[] {"spec1","spec2"});
    mrDialog.addModelM("Object agent",
                       new String[] {"positive1","positive2"},new String[] {"negative1","negative2"});

    // The dialog is modal, so this call returns only after Quit or close. The MessageBox appears
    // after that.
    mrDialog.setVisible(true);
    mrDialog.dispose();
    MessageBox mbox = new MessageBox("Title", "popis chyby popis chyby popis chyby popis chyby");
    mbox.setVisible(true);

  }
}
