package across.visio.visual;

import across.visio.VisualAgent;

import java.awt.Color;

/**
 * This iterface specifies paramaters of the display ( graphical parameters,
 * positioning parameters and so on.)
 */
public interface DISPLAYCONST
{
    /**
            Width of an agent's rectangle.
     */
    public static final int AGENTWIDTH = VisualAgent.getConfig().getWidth();
    /**
            Height of an agent's rectangle.
     */
    public static final int AGENTHEIGHT = VisualAgent.getConfig().getHeight();
    /**
            Color of text in agents' rectangles.
     */
    public static final Color AGENTTXTCOLOR = Color.black;
    /**
            Thickness of shadowmarks used while visualisation.
     */
    public static final int SHADOWTHICK = VisualAgent.getConfig().getShadow();
    /**
            Color of drawn shadowmarks ( shadow ).
     */
    public static final Color SHADOWCOLOR = Color.darkGray;
    /**
            Color of drawn shadowmarks ( background ).
     */
    public static final Color SHADOWBCOLOR = Color.lightGray;
    /**
            Minimal number of agents on a line in grid of agents.
     */
    public static final int MINAGENTSPERROW = 3;
    /**
            Horizontal distance between two agents' rectangles in the grid.
     */
    public static final int HGAP = VisualAgent.getConfig().getHGap();
    /**
            Vertical distance between two rectangles in the grid of agents.
     */
    public static final int VGAP = VisualAgent.getConfig().getVGap();
    /**
            Horizontal center of an agent's rectangle.
     */
    public static final int AGENTCENTER = AGENTWIDTH >> 1;
    /**
            Vertical height of one row in the grid of agents.
     */
    public static final int ROWHEIGHT = AGENTHEIGHT + VGAP;
    /**
            Horizontal width of one column in the grid of agents.
     */
    public static final int COLWIDTH = AGENTWIDTH + HGAP;
    /**
            Prefix which can be used in the grid to shorten agent's names.
     */
    public static final String NAMEPREFIX = VisualAgent.getConfig().getPrefix();
    /**
            Suffix which can be used in the grid to shorten agent's names.
     */
    public static final String NAMESUFFIX = VisualAgent.getConfig().getSuffix();

}
