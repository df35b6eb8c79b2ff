package across.visio.visual;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * TreeModel interface implementation for VisAgents and Alliances displayed
 * using JTree. The original model enables only a Root - children structure
 * and thus this implementation includes some tricks. The root of the tree
 * has exactly two children, marked AGENTROOT and ALLIANCEROOT. The lists
 * of children of these two objects and other tree nodes are provided as
 * constructor arguments.
 */
public class AllianceTreeModel implements TreeModel
{
    
    /**
     * The three fixed nodes are matched by identity (==) everywhere below, so only these exact
     * instances act as roots. A VisString with the same text from elsewhere is an ordinary node,
     * and each model has its own set.
     */
    public final VisString ROOT = new VisString( "ROOT", TreeMember.ntROOT );
    public final VisString AGENTROOT = new VisString( "Agents", TreeMember.ntAGENTROOT );
    public final VisString ALLIANCEROOT = new VisString( "Alliances", TreeMember.ntALLIANCEROOT );

    /**
     * Registered TreeModelListeners, in the order added. fireTreeChange notifies them in that
     * order.
     */
    private java.util.List _listeners = new java.util.LinkedList();
    private java.util.List _agents;
    private java.util.List _alliances;

    /**
     * Constructs the tree model from lists of agents and alliances.
     *
     * @param agents the list of children agents for the AGENTROOT node.
     * @param alliances the list of children alliances for the
     *   ALLIANCEROOT node.
     */
    public AllianceTreeModel( java.util.List agents, java.util.List alliances )
    {
        // The lists are kept by reference, not copied. Changes made to them later show up in the
        // next getChild or getChildCount call.
        _agents = agents;
        _alliances = alliances;
    }

    public Object getRoot()
    {
        return ROOT;
    }

    public Object getChild( Object parent, int index )
    {
        if( parent == ROOT )
        {
            // Any index other than 0 gives ALLIANCEROOT, so the root always reports exactly two
            // children.
            if( index == 0 )
            {
                return AGENTROOT;
            }
            else
            {
                return ALLIANCEROOT;
            }
        }
        else if( parent == AGENTROOT )
        {
            // Out-of-range indexes go straight to List.get and throw IndexOutOfBoundsException.
            return _agents.get( index );
        }
        else if( parent == ALLIANCEROOT )
        {
            return _alliances.get( index );
        }
        else
        {
            if( parent instanceof TreeMember )
            {
                return ((TreeMember)parent).getChild( index );
            }
            else
            {
                return null;
            }
        }
    }

    public int getChildCount( Object parent )
    {
        if( parent == ROOT )
        {
            return 2;
        }
        else if( parent == AGENTROOT )
        {
            return _agents.size();
        }
        else if( parent == ALLIANCEROOT )
        {
            return _alliances.size();
        }
        else
        {
            if( parent instanceof TreeMember )
            {
                return ((TreeMember)parent).getChildCount();
            }
            else
            {
                return 0;
            }
        }
    }

    /**
     * Only VisString nodes other than the three roots are leaves. Every other node, including a
     * TreeMember with zero children, reports false, and TreeMember.isLeaf is never consulted.
     */
    public boolean isLeaf( Object node )
    {
        if( node == ROOT )
        {
            return false;
        }
        else if( node == AGENTROOT )
        {
            return false;
        }
        else if( node == ALLIANCEROOT )
        {
            return false;
        }
        else if( node instanceof VisString )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void valueForPathChanged( TreePath path, Object newValue )
    {
        throw new UnsupportedOperationException( "Method valueForPathChanged() not yet implemented." );
    }

    public int getIndexOfChild( Object parent, Object child )
    {
        if( parent == ROOT )
        {
            // Any child other than AGENTROOT is given index 1 under the root.
            if( child == AGENTROOT )
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        else if( parent == AGENTROOT )
        {
            // Uses equals and gives -1 when the child is not in the list.
            return _agents.indexOf( child );
        }
        else if( parent == ALLIANCEROOT )
        {
            return _alliances.indexOf( child );
        }
        else
        {
            if( parent instanceof TreeMember )
            {
                return ((TreeMember)parent).getIndexOfChild( child );
            }
            else
            {
                return -1;
            }
        }
    }

    public void addTreeModelListener( javax.swing.event.TreeModelListener l )
    {
        _listeners.add( l );
    }

    public void removeTreeModelListener( javax.swing.event.TreeModelListener l )
    {
        if( _listeners.contains( l ) )
        {
            _listeners.remove( l );
        }
    }

    /**
     * Causes firing of tree structure change event. The event constructed
     * assumes change of the structure of all the nodes depending on the root
     * in general. It is adviced to ignore this event because updating of
     * the whole tree is time consuming and useless in general. The
     * TreeMember objects should know when they change and call specific
     * event causing methods.
     */
    protected void fireTreeChange()
    {
        // Both paths start at ROOT so listeners can resolve them from getRoot(). Each listener
        // gets the agent subtree event before the alliance one.
        javax.swing.event.TreeModelEvent e1 =
                new javax.swing.event.TreeModelEvent( this, new Object[] { ROOT, AGENTROOT } );
        javax.swing.event.TreeModelEvent e2 =
                new javax.swing.event.TreeModelEvent( this, new Object[] { ROOT, ALLIANCEROOT } );
        java.util.Iterator i = _listeners.iterator();
        while( i.hasNext() )
        {
            javax.swing.event.TreeModelListener tml = (javax.swing.event.TreeModelListener)i.next();
            tml.treeStructureChanged( e1 );
            tml.treeStructureChanged( e2 );
        }
    }

}
