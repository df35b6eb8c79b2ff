package across.visio.visual;

/**
 * Interface used for external access to the critical properties of
 * the VisAgent class.
 */
public interface VisAgentInterface
{
    /**
     * Type, country and city are read-only here. Role and location can be set from outside the
     * class.
     */
    public String getType();

    public String getCountry();

    public String getCity();
    
    public Object getRole();

    public void setRole( Object role );
    
    public java.util.List getCoalitions();

    /**
     * setLocation comes in an int pair form and a Point form.
     */
    public java.awt.Point getLocation();
    
    public void setLocation( int x, int y );
    
    public void setLocation( java.awt.Point location );
    
    public void refreshColor();

    public boolean getVisibility();
}
