package ix.weldezo.test.planner;

import ix.weldezo.test.shared.WeldeZoCallback;
import ix.weldezo.test.shared.WeldeZoIXAgent;

import weldezo.plan.RescuePlan;
import weldezo.plan.RescueTask;
import weldezo.plan.TransportActivity;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the outside I-X planner (WeldeZo), which is not available: it answers each task at
 * once with a fixed plan built from the task. A police-team goes to the accident; when there are
 * wounded, an ambulance (else a truck) picks up a doctor and brings him there. Resources the task
 * names unavailable are not used; when nothing is left, noPlan.
 */
public class StandInIXAgent implements WeldeZoIXAgent {

    private WeldeZoCallback callback;

    public void setWeldeZoCallback(WeldeZoCallback callback) {
        this.callback = callback;
    }

    public void newTask(RescueTask rescueTask) {
        List<String> unavailable = rescueTask.getUnavailableResources() == null
                ? Collections.<String>emptyList() : rescueTask.getUnavailableResources();
        String place = rescueTask.getLocation();
        RescuePlan plan = new RescuePlan();
        if (!unavailable.contains("police-team")) {
            plan.getActivities().add(new TransportActivity("police", "police-team", place, 0));
        }
        for (String vehicle : new String[] {"ambulance", "truck"}) {
            if (rescueTask.getNumberOfWounded() > 0 && !unavailable.contains(vehicle) && !unavailable.contains("doctor")) {
                plan.getActivities().add(new TransportActivity("medical-vehicle", vehicle, place, 0));
                plan.getActivities().add(new TransportActivity("medical-staff", "doctor", place, 1));
                break;
            }
        }
        if (plan.getActivities().isEmpty()) {
            callback.noPlan(rescueTask);
        } else {
            callback.takePlan(plan, rescueTask);
        }
    }

    public void schedulingFailure(RescueTask rescueTask) {
    }

    public void viewPlan(RescuePlan prevPlan) {
    }
}
