package across.visio.visual;

/**
 * An interface which has to be implemented by objects displayed using
 * objects implementing the TreeModel interface, especially children of
 * the classes derived from TreeModel.
 */
public interface TreeMember
{
    /** Node Type - Root */
    public static final int ntROOT = 0;
    /** Node Type - Agent Tree Root */
    public static final int ntAGENTROOT = 1;
    /** Node Type - Alliance Tree Root */
    public static final int ntALLIANCEROOT = 2;
    /** Node Type - Task Root */
    public static final int ntTASKROOT = 3;
    /** Node Type - Agent */
    public static final int ntAGENT = 4;
    /** Node Type - Alliance */
    public static final int ntALLIANCE = 5;
    /** Node Type - Coalition */
    public static final int ntCOALITION = 6;
    /** Node Type - CoalitionLeader */
    public static final int ntCOALITIONLEADER = 7;
    
    /** Node Type - Agent Type */
    public static final int ntAGENTTYPE = 10;
    /** Node Type - Agent Country */
    public static final int ntAGENTCOUNTRY = 11;
    /** Node Type - Agent City */
    public static final int ntAGENTCITY = 12;
    /** Node Type - Task */
    public static final int ntTASK = 15;
    /** Node Type - Task Location */
    public static final int ntTASKLOCATION = 16;
    /** Node Type - Task Degree */
    public static final int ntTASKDEGREE = 17;
    /** Node Type - Task Disaster */
    public static final int ntTASKDISASTER = 18;
    /** Node Type - Task Acceptable Transport Modes */
    public static final int ntTASKTRANSPORT = 19;
    /** Node Type - Task Location CFP */
    public static final int ntTASKLOCATIONCFP = 20;
    /** Node Type - Task Goods */
    public static final int ntTASKGOODS = 21;
    /** Node Type - Task Transport Failure report */
    public static final int ntTASKTRANSPORTFAILURE = 22;
    /** Node Type - Task Best transport Leader CFP */
    public static final int ntTASKBESTLEADER = 23;
    /** Node Type - Action details for FIPA */
    public static final int ntTASKDATA = 24;
    
    /**
     * AllianceTreeModel uses these methods for every node below the two fixed subtree roots. The
     * index ranges from 0 to getChildCount() - 1.
     */
    public Object getChild( int index );

    public int getChildCount();

    /**
     * AllianceTreeModel decides leaves on its own and never calls this method.
     */
    public boolean isLeaf();

    /**
     * The result goes straight back to the JTree. Returning -1 for a non-child follows the
     * TreeModel convention.
     */
    public int getIndexOfChild( Object child );
    
    /**
     * Should be one of the nt constants above. MyTreeCellRenderer picks the icon by this value,
     * and unmapped values keep the default icon.
     */
    public int getNodeType();
}
