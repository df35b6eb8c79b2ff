/*
 * Travel time and price of one road, created as passable.
 */
package across.agents.driver.data;

public class RoadInfo {
    public double time;
    public double price;
    public boolean passable;

    public RoadInfo(double t, double p) {
        time = t;
        price = p;
        passable = true;
    }
}
