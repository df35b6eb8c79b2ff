/*
 * Callbacks to request task generation, receive a plan or no plan for a RescueTask, and exit.
 */
package ix.weldezo.test.shared;

import weldezo.plan.RescuePlan;
import weldezo.plan.RescueTask;

import java.util.List;

public interface WeldeZoCallback {
	public void generateTask();

	/**
	 * Overload of generateTask that also takes a list of cargo type names.
	 */
	public void generateTask(List<String> cargoTypes);

	public void takePlan(RescuePlan plan, RescueTask rescueTask);

	public void noPlan(RescueTask rescueTask);

	public void exit();
}
