/*
 * Builds a task node whose tree children are two concatenated lists: first the general entries in
 * _treechildren, then VisCoalition entries in _coalitions. getChild, getChildCount and
 * getIndexOfChild all number children in that order. One constructor starts from a name only, one
 * from a CoalitionDescription and one from a request list and its participants. The add methods
 * then append goods lines, per-location proposal rows, refusal and acceptance lines, or further
 * coalitions. The node type starts at the task-location CFP constant until setNodeType changes it.
 */
package across.visio.visual;

import across.data.Batch;
import across.data.CoalitionDescription;
import across.data.ItemCoverage;
import across.data.Proposal;
import across.data.RequestList;

import lormero.container.transport.Address;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VisTask implements TreeMember {

    private List _agentbase;
    private List _treechildren; //treechildren obsahuji os ttrvaly proposals
    private String _taskname;
    private String _tasklocation;
    private String _taskdegree;
    private String _taskdisaster;
    private List _coalitions;
    /**
     * Returned by getNodeType and changed only through setNodeType.
     */
    private int nodeType=ntTASKLOCATIONCFP;

    /** Creates a new instance of VisTask */
    public VisTask(String s) {
        // _agentbase stays null here, so any coalition added later through addCoalition is built
        // with a null agent base.
        _taskname = s;
        _treechildren = new LinkedList();
        _coalitions = new LinkedList();

    }

    public VisTask(List agentbase, CoalitionDescription cd)
    {
        _agentbase = agentbase;
        _taskname = cd.getTaskName();
        _tasklocation = cd.getTaskLocation();
        _taskdegree = cd.getTaskDegree();
        _taskdisaster = cd.getTaskDisaster();

        // The list must exist before addCoalition runs, since that call adds the first coalition
        // built from cd.
        _coalitions = new LinkedList();
        addCoalition(cd);

        _treechildren=new LinkedList();
    }

    public VisTask(List agentbase, RequestList requestList, Collection participants, String name)
    {
        _agentbase = agentbase;
        // With name "Req" and request id 7 the label is "Req: 7".
        _taskname = name+": "+requestList.getRequestid();

        _coalitions = new LinkedList();

        _treechildren=new LinkedList();
        Batch b;
        Iterator i = requestList.getBatch().iterator();
        while (i.hasNext())
        {
            b=(Batch)i.next();
            // One goods line per batch, for example commodity "water" with count 40 gives "water =
            // 40".
            _treechildren.add(new VisString(b.getComodityName()+" = "+Long.toString(b.getCount()), ntTASKGOODS));
        }

        VisData vd = new VisData("Potential partners", ntTASKDATA);
        Address a;
        Iterator i1 = participants.iterator();
        while (i1.hasNext())
        {
            a=(Address)i1.next();
            vd.addChild(new VisData(a.getName(), ntTASKDATA));
        }

        // Added after all goods lines, so the partners node is the last tree child, with one child
        // per participant address name.
        _treechildren.add(vd);

    }

    public void addChild(Object node)
    {
        _treechildren.add(node);
    }

    public void addLocationProposal(Proposal proposal, String locationName, Map batchesById)
    {
        // One row per location, holding one child per covered item.
        VisData vd=new VisData(locationName, ntAGENT); //vyrobit radu podle pocet tasku

        ItemCoverage ic;
        Iterator j = proposal.getItemCoverage().iterator(); ///procyklovat bezici tasky teto organizace, a vytvorit pro kazdou polozku radu
        Batch tb;
        while (j.hasNext()) {
            ic=(ItemCoverage)j.next();
            // Keys are the item id written as a decimal string, so batchesById must be keyed that
            // way for items to be found.
            tb = (Batch)batchesById.get(Long.toString(ic.getItemid())); //tady to nekdy hazi nullPointer %%%%%%%%%%%%
            // An item whose batch is unknown (an offer before its CFP) is skipped.
            if (tb==null) continue;
            // Coverage is scaled by 100 and truncated, so 0.756 gives the label "water 75%" and a
            // progress value of 75.
            VisData newData = new VisData((tb.getComodityName() + " " + (int)(ic.getCoverage() * 100) + "%"), ntTASK);
            newData.setProgress((int)(ic.getCoverage() * 100));
            vd.addChild(newData);
        }
        //vd enqueue this
        _treechildren.add(vd);
    }

    public void addRefusedLocation(String locationName)
    {
        // Refusals and acceptances are appended as plain text lines that differ only in their node
        // type.
        _treechildren.add(new VisString("Location "+locationName+" refused proposal", ntTASKLOCATION));
    }

    public void addLocationReceivedAcceptation(String locationName)
    {
        _treechildren.add(new VisString("Location "+locationName+" received acceptation", ntTASKDATA));
    }

    public void addCoalition(CoalitionDescription cd)
    {
        _coalitions.add(new VisCoalition(this, cd, _agentbase));
    }

    public void removeCoalition(VisCoalition c)
    {
        // Uses the list's equals match and leaves the list unchanged if c is absent.
        _coalitions.remove(c);
    }

    public void setName(String newTaskName)
    {
        _taskname=newTaskName;
    }

    public String getName()
    {
        return _taskname;
    }

    public List getCoalitions()
    {
        return _coalitions;
    }

     public String toString()
    {
        return _taskname;
    }
    public static class Comparator
    {
        String _name;
        public Comparator(String name)
        {
            _name=name;
        }
        public boolean equals(Object other)
        {
            // Matches any VisTask whose name equals the stored name ignoring case.
            if ((other instanceof VisTask) && (((VisTask)other).getName().equalsIgnoreCase(_name))) return true;
            return false;
        }
    }

    /**
     * With 3 tree children and 2 coalitions, indexes 0 to 2 are tree children, 3 and 4 are
     * coalitions 0 and 1, and 5 or more returns null. A negative index goes straight to the first
     * list's get, which throws.
     */
    public Object getChild(int index) {
        if (index<_treechildren.size())
            return _treechildren.get(index);
        index-=_treechildren.size();
        if (index<_coalitions.size())
            return _coalitions.get(index);
        return null;
    }

    public int getChildCount() {
        return _treechildren.size()+_coalitions.size();
    }

    public boolean isLeaf() {
        // Always false, even when both lists are empty.
        return false;
    }

    /**
     * The inverse of getChild: a coalition at position 1 behind 3 tree children reports 4, and a
     * child found in neither list gives -1.
     */
    public int getIndexOfChild(Object child) {
        int i=_treechildren.indexOf(child);
        if (i==-1)
        {
            i=_coalitions.indexOf(child);
            if (i!=-1)
            {
                return i+_treechildren.size();
            }
            return -1;
        }
        else return i;
    }

    public int getNodeType() {
        return nodeType;
    }
    
    public void setNodeType(int type)
    {
        nodeType=type;
    }
    
    /**
     * Only the tree-children list, not the coalitions, is returned, and changes made through it
     * change this node.
     */
    public List getChildren() {
        return _treechildren;
    }
}
