package across.util.skn.util.membership;

import across.data.trust.AgentTrustfulness;
import across.util.skn.util.FuzzySet;

/**
 * In this class are stored parameters necessary to compute the trust of accessibility of one SKN member.
 * Whenever the data about the agent accessibility are known, it is possible to add these observations in a form of a newSample, which will affect these parameters.
 * These parameters will afterwards serve to get the shape of the function describing the accessibility of this agent
 * @param <MemberObject> Object class of the member of the set. The kind of object, whose relationship to the set we are defining
 */
public abstract class IterativeFuzzyMembership<MemberObject> extends Membership<MemberObject> {

  /**
   * avg and avg2 start at 0.5 and 0.25, but with n at 0 the first sample replaces them entirely.
   */
  protected long n = 0; // number of processed samples
  protected double avg = 0.5; // average of processed samples
  protected double avg2 = 0.25; // average of squares of processed samples
  /**
   * min starts at 1.0 and max at 0.0, so the first sample in [0, 1] sets both.
   */
  protected double min = 1.0; // min of processed samples
  protected double max = 0.0; // max of processed samples

  /**
   * Adds new sample to the function, recomputes its properties and the shape of the function
   * @param value - observed value, which will be used to recompute the function properties
   */
  public void newSample(double value) {
    // Running mean: with avg 0.8 after 1 sample and a new 0.4, avg becomes (0.8 + 0.4) / 2 = 0.6.
    avg = ((avg * n) + value) / (n + 1);
    avg2 = ((avg2 * n) + (value * value)) / (n + 1);
    n++;
    min = Math.min(min, value);
    max = Math.max(max, value);
    applyChangesToShape();
  }

  /**
   * Sets complete representation of given AgentTrustfulness object to describe the same as supplied and recomputes the function
   * @param agt - source of the information about function properties
   */
  public void setData(AgentTrustfulness agt) {
    this.avg = agt.getAvg();
    this.avg2 = agt.getAvg2();
    this.n = agt.getNumOfObservations();
    this.min = agt.getMin();
    this.max = agt.getMax();
    applyChangesToShape();
  }

  public void setData(IterativeFuzzyMembership original) {
    // Copies all statistics and rebuilds the shape; the copying constructor uses this.
    this.n = original.n;
    this.avg = original.avg;
    this.avg2 = original.avg2;
    this.min = original.min;
    this.max = original.max;
    applyChangesToShape();
  }

  // Recomputes parameters of its own representation of the given function
  protected abstract void applyChangesToShape();

  public double getVariance() {
    // E[x²] - E[x]²; abs keeps tiny negative rounding results away from sqrt. With avg 0.5 and
    // avg2 0.25 the variance is 0.
    return Math.abs(avg2 - (avg * avg));
  }


  /* (non-Javadoc)
   * @see across.util.skn.util.membership.Membership#hasEnoughData()
   */
  @Override
  public boolean hasEnoughData() {
    // At least five samples are required.
    if (n < 5) return false;
    return true;
  }

  public abstract int compareWithCoefficient(double coeff, IterativeFuzzyMembership other);

  public IterativeFuzzyMembership(MemberObject memberObject, FuzzySet set) {
    super(memberObject, set);
  }

  public IterativeFuzzyMembership(MemberObject o, FuzzySet set, IterativeFuzzyMembership<MemberObject> original) {
    super(o, set);
    setData(original);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("avg: ");
    sb.append(avg);
    sb.append(" sigma :");
    sb.append(Math.sqrt(getVariance()));
    sb.append(" min :");
    sb.append(min);
    sb.append(" max :");
    sb.append(max);
    return sb.toString();
  }

  // Exports the collected statistics as AgentTrustfulness of the given agent
  public AgentTrustfulness getAgentTrustfulness(String name, long currentTime) {
    AgentTrustfulness res = new AgentTrustfulness();
    res.setAgentName(name);
    res.setCurrentTime(currentTime);
    res.setNumOfObservations(n);
    res.setAvg(avg);
    res.setAvg2(avg2);
    res.setMin(min);
    res.setMax(max);
    return res;
  }

}
