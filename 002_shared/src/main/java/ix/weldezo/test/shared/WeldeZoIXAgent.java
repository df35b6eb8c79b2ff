package ix.weldezo.test.shared;

import weldezo.plan.RescuePlan;
import weldezo.plan.RescueTask;

public interface WeldeZoIXAgent {
	public void setWeldeZoCallback(WeldeZoCallback callback);

	/**
	 * Takes the same RescueTask type that WeldeZoCallback's takePlan and noPlan report back.
	 */
	public void newTask(RescueTask rescueTask);

	public void schedulingFailure(RescueTask rescueTask);

	public void viewPlan(RescuePlan prevPlan);
}
