/*
 * A named, typed tree node keeping an ordered list of children, each added as a VisData or a
 * VisTask. It is a leaf exactly while that list is empty, and its label is its name. A separate
 * progress flag and value are set together by setProgress. The nested Comparator matches nodes by
 * name.
 */
package across.visio.visual;

import java.util.LinkedList;
import java.util.List;

public class VisData implements TreeMember {

    private List data = new LinkedList();
    private String name;
    private int type;
    private int value;
    
    /**
     * Stays false until setProgress is first called, and nothing resets it.
     */
    boolean progress=false;
    
    /** Creates a new instance of VisData */
    public VisData(String _name, int _type) {
        name=_name;
        type=_type;
    }
    
    public void setProgress(int p)
    {
        progress=true;
        value=p;
    }
    
    public boolean isProgress()
    {
        return progress;
    }
    
    /**
     * The stored int is widened, so setProgress(75) gives 75.0.
     */
    public double getProgressValue()
    {
        return value;
    }
    
    
    public void addChild(VisData vd)
    {
        data.add(vd);
    }
            
    public void addChild(VisTask vt)
    {
        data.add(vt);
    }
            
            
    public int getChildCount()
    {
        return data.size();
    }
    
    public Object getChild(int ch)
    {
        return data.get(ch);
    }
    
    public boolean isLeaf()
    {
        if (data.size()==0) return true;
        else return false;
    }
    
    public int getIndexOfChild(Object ch)
    {
        return data.indexOf(ch);
    }
    
    public int getNodeType()
    {
        return type;
    }
    
    public String toString()
    {
        return name;
    }
    
   
    public static class Comparator
    {
        String _name;
        public Comparator(String __name)
        {
            _name=__name;
        }
        /**
         * True for any VisData whose name equals the stored name ignoring case, so "Depot" matches
         * "DEPOT".
         */
        public boolean equals(Object other)
        {
            if ((other instanceof VisData) && (((VisData)other).getName().equalsIgnoreCase(_name))) return true;
            return false;
        }
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * Hands out the internal list itself, so changes made through it change this node's children.
     */
    public List getChildren() {
        return data;
    }

    public void setType(int newType) {
        type=newType;
    }
}
