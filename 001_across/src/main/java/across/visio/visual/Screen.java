/*
 * Shows the Visualizer's data in a window split into two trees: on the left an AllianceTreeModel
 * over the agent and alliance lists, on the right an inner model rooted at the task node. Both
 * models read the Visualizer's lists directly, so refresh holds the Visualizer's lock while the
 * trees re-read them. Visualizer calls refresh after its changes; refresh posts the redraw to the
 * Swing thread. A double click on an agent row opens a dialog for that agent.
 */
package across.visio.visual;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The alliance window: the tree of agents and alliances beside the tree of tasks. A double click
 * on an agent opens its MRDialog.
 */
public class Screen extends JFrame {

    private Visualizer visualizer;
    private AllianceTreeModel allianceModel;
    private TaskTreeModel taskModel = new TaskTreeModel();
    private JTree allianceTree;
    private JTree taskTree;

    /**
     * The tasks below the Visualizer's task root.
     */
    private class TaskTreeModel implements TreeModel {
        /**
         * Kept so that refresh can announce structure changes; this model fires no other events.
         */
        private List listeners = new LinkedList();

        public Object getRoot() {
            return visualizer._tasks;
        }

        /**
         * Every node of the task tree must implement TreeMember, or these casts throw
         * ClassCastException.
         */
        public Object getChild(Object parent, int index) {
            return ((TreeMember) parent).getChild(index);
        }

        public int getChildCount(Object parent) {
            return ((TreeMember) parent).getChildCount();
        }

        public boolean isLeaf(Object node) {
            return ((TreeMember) node).isLeaf();
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        public int getIndexOfChild(Object parent, Object child) {
            return ((TreeMember) parent).getIndexOfChild(child);
        }

        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(l);
        }
    }

    public Screen(Visualizer visualizer) {
        super("Alliances");
        this.visualizer = visualizer;
        allianceModel = new AllianceTreeModel(visualizer._agents, visualizer._alliances);
        allianceTree = new JTree(allianceModel);
        // The root is hidden, so its children form the top rows; root handles still let those rows
        // be opened and closed.
        allianceTree.setRootVisible(false);
        allianceTree.setShowsRootHandles(true);
        allianceTree.setCellRenderer(new MyTreeCellRenderer());
        allianceTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TreePath path = allianceTree.getPathForLocation(e.getX(), e.getY());
                // getPathForLocation is null when the click misses every row; only double clicks
                // on VisAgent nodes open the dialog, and other nodes are ignored.
                if (e.getClickCount() == 2 && path != null && path.getLastPathComponent() instanceof VisAgent) {
                    showMRDialog((VisAgent) path.getLastPathComponent());
                }
            }
        });
        taskTree = new JTree(taskModel);
        taskTree.setCellRenderer(new MyTreeCellRenderer());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(allianceTree), new JScrollPane(taskTree));
        split.setDividerLocation(300);
        getContentPane().add(split);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(900, 600);
        // The frame is shown as soon as it is built, which happens inside the Visualizer's
        // constructor.
        setVisible(true);
    }

    private void showMRDialog(VisAgent agent) {
        List others = new LinkedList();
        // Copies the names under the Visualizer's lock, because its synchronized methods add
        // agents to this list and remove them from it.
        synchronized (visualizer) {
            for (Iterator i = visualizer._agents.iterator(); i.hasNext();) {
                others.add(i.next().toString());
            }
        }
        // Removes the first entry equal to the clicked agent's name; VisAgent.toString is that
        // name, and registerAgent never adds a second agent with the same name.
        others.remove(agent.getName());
        new MRDialog(agent.getName(), others, agent).setVisible(true);
    }

    /**
     * Redraws both trees on the Swing thread, expanded down to the alliances' members and the
     * teams' proposals.
     */
    void refresh() {
        // Swing components may only be touched on the event dispatch thread, so the redraw is
        // queued instead of running in the Visualizer's caller.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Holds the Visualizer's lock while the trees re-read the models, so no change
                // lands halfway through a redraw.
                synchronized (visualizer) {
                    allianceModel.fireTreeChange();
                    TreeModelEvent e = new TreeModelEvent(taskModel, new Object[] {visualizer._tasks});
                    for (Iterator i = taskModel.listeners.iterator(); i.hasNext();) {
                        ((TreeModelListener) i.next()).treeStructureChanged(e);
                    }
                    // Reopens the upper levels of both trees after the structure change.
                    expand(allianceTree, 4);
                    expand(taskTree, 4);
                }
            }
        });
    }

    /**
     * getRowCount is re-read on each pass and expandRow inserts the new rows just below row i, so
     * rows opened here are visited by the same loop. With depth 4, the root (1 path component),
     * its children (2) and its grandchildren (3) are opened, and great-grandchildren (4) stay
     * closed.
     */
    private static void expand(JTree tree, int depth) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getPathCount() < depth) {
                tree.expandRow(i);
            }
        }
    }
}
