/*
 * Renders JTree cells by first letting DefaultTreeCellRenderer set up its label, then swapping the
 * label's icon for one looked up by the node's TreeMember type code. For VisData nodes that report
 * progress, it returns a newly built progress bar instead of the label. The static icon map is
 * filled once when the class loads, and types without an entry keep the default icon.
 */
package across.visio.visual;

import java.awt.Component;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This tree displays icons in front of the labels representing
 * the type of the node in a pre-specified set of icons.
 */
public class MyTreeCellRenderer extends DefaultTreeCellRenderer
{
    
    /**
     * Public and static, so every renderer instance shares it and other code can add or replace
     * entries. Keys are boxed Integer node types and values are ImageIcon objects, compared by
     * value in the TreeMap.
     */
    static public Map Icons = new java.util.TreeMap();
    /**
     * Runs once when the class loads. Each image path is resolved relative to this class's package
     * on the classpath. ntAGENTCITY and ntTASKLOCATION both map to city.gif.
     */
    static
    {
        Icons.put( new Integer( TreeMember.ntAGENT ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/agent.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntAGENTCITY ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/city.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntAGENTCOUNTRY ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/country.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntAGENTTYPE ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/type.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntALLIANCE ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/alliance.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntCOALITION ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/coalition.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntCOALITIONLEADER ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/coalitionleader.gif" ) ) );

        Icons.put( new Integer( TreeMember.ntTASK ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/task.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntTASKDEGREE ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/degree.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntTASKDISASTER ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/disaster.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntTASKLOCATION ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/city.gif" ) ) );
        Icons.put( new Integer( TreeMember.ntTASKTRANSPORT ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/act_cfp_trans.png" ) ) );
        Icons.put( new Integer( TreeMember.ntTASKLOCATIONCFP ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/act_cfp_goods.png" ) ) );
        Icons.put( new Integer( TreeMember.ntTASKGOODS ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/goods.png" ) ) );
        Icons.put( new Integer( TreeMember.ntTASKTRANSPORTFAILURE ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/exclam.png" ) ) );
        Icons.put( new Integer( TreeMember.ntTASKBESTLEADER ), new ImageIcon( MyTreeCellRenderer.class.getResource( "images/act_trans_start.png" ) ) );
    }
    
    /**
     * Implementation of TreeCellRenderer interface, which is actually
     * overridden from DefaultTreeCellRenderer.
     */
    public Component getTreeCellRendererComponent( JTree tree,
                                                   Object value, boolean sel,
                                                   boolean expanded,
                                                   boolean leaf, int row,
                                                   boolean hasFocus )
    {
    	
    	
    	
        // Must come first so selection colours, the text and the default leaf or folder icon are
        // set before the icon may be overridden below.
        super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );

        if( value instanceof TreeMember )
        {
        	

            // The node type is boxed to match the map's Integer keys. An unmapped type yields
            // null, which leaves the default icon in place.
            javax.swing.ImageIcon icon = (javax.swing.ImageIcon)Icons.get( new Integer( ((TreeMember)value).getNodeType() ) );
            if( icon != null )
            {
                setIcon( icon );
            }
        }
        
        // This test is separate from the TreeMember one. An object that is both gets its icon set
        // on this label, but the progress bar is returned instead whenever isProgress() holds.
        if ( value instanceof VisData) {
        	if (((VisData)value).isProgress()){
        		JProgressBar pb;
        		pb = new JProgressBar ();
        		pb.setString(((VisData)value).toString());
        		pb.setStringPainted(true);
        		// A 0–100 range makes the value a percentage. The cast below truncates, so 42.9 is
        		// shown as 42.
        		pb.setMaximum(100);
             	pb.setMinimum(0);
             	double v = ((VisData)value).getProgressValue();
             	pb.setValue((int) v);
             	return pb;
        	}
        }

        // Nodes that are not progress nodes return this single shared label, which is reused for
        // every cell.
        return this;
    }
}
