package across.agents.emergency.planner;

import across.util.task.ReportRequestParticipantTask;

import lormero.container.agent.CMAgent;
import lormero.container.sysservice.directory.DirectoryException;
import lormero.container.sysservice.directory.DirectoryService;
import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.ontology.AgentInfo;
import lormero.ontology.LormeroParam;
import lormero.ontology.Message;

import ix.weldezo.test.shared.WeldeZoCallback;
import ix.weldezo.test.shared.WeldeZoIXAgent;

import weldezo.plan.RescuePlan;
import weldezo.plan.RescueTask;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge between the emergency centres and the I-X planner. It registers in the directory under
 * its own name (the centres' EMERGENCY_CENTRE_PLANNER_NAME), hands each REQUEST(RescueTask) to the
 * planner's WeldeZoIXAgent (class named by the agent parameter IXAgentClass) and answers
 * INFORM-RESULT with the RescuePlan the planner takes back, or with null when it has no plan.
 */
public class WeldeZoPlannerAgent extends CMAgent implements WeldeZoCallback {

    protected WeldeZoIXAgent ixAgent;

    /** Requests waiting for the planner, by task. */
    protected Map<RescueTask, ReportRequestParticipantTask> requests = new IdentityHashMap<RescueTask, ReportRequestParticipantTask>();

    public void init(AgentInfo ai, int initState) {
        DirectoryService.Shell dirShell =
                (DirectoryService.Shell) getContainer().getServiceManager().getService(this, "container/directory");
        String ixClass = null;
        for (LormeroParam param : ai.getLormeroParam()) {
            if (param.getName().equals("IXAgentClass")) {
                ixClass = param.getValue();
            }
        }
        try {
            ixAgent = (WeldeZoIXAgent) getClassLoader().loadClass(ixClass).getDeclaredConstructor().newInstance();
            ixAgent.setWeldeZoCallback(this);
            dirShell.register(this, Arrays.asList(getName()));
        } catch (DirectoryException | ReflectiveOperationException | RuntimeException e) {
            logSevere("Unable to start the planner " + ixClass + ": " + e);
            stop();
            return;
        }
        setIdleTask(new PlannerIdleTask(this));
    }

    /**
     * Takes the plan requests.
     */
    public class PlannerIdleTask extends Task {

        public PlannerIdleTask(ConversationUnit cu) {
            super(cu);
        }

        protected void handleIncomingMessage(Message m) {
            if (!(m.getContent() instanceof RescueTask)) {
                sendNotUnderstood(m, "RescueTask expected");
                return;
            }
            new ReportRequestParticipantTask(WeldeZoPlannerAgent.this, m) {
                protected void processRequest(Message requestMessage) {
                    RescueTask task = (RescueTask) requestMessage.getContent();
                    requests.put(task, this);
                    ixAgent.newTask(task);
                }
            };
        }
    }

    public void takePlan(final RescuePlan plan, final RescueTask rescueTask) {
        addEvent(() -> answer(rescueTask, plan));
    }

    public void noPlan(final RescueTask rescueTask) {
        addEvent(() -> answer(rescueTask, null));
    }

    protected void answer(RescueTask rescueTask, RescuePlan plan) {
        ReportRequestParticipantTask request = requests.remove(rescueTask);
        if (request != null) {
            request.sendInformResult(plan);
        }
    }

    /** Tasks come only from the emergency centres. */
    public void generateTask() {
        logWarning("The planner asked for a generated task; tasks come only from emergency centres");
    }

    public void generateTask(List<String> cargoTypes) {
        generateTask();
    }

    public void exit() {
        stop();
    }
}
