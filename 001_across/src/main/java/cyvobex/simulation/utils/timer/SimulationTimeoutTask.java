package cyvobex.simulation.utils.timer;

import lormero.container.agent.Agent;
import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.service.gis.client.GISClientService;
import lormero.service.gis.client.GISTopicListener;

/**
 * Calls {@link #timeout()} once, on the owner's thread, after the given milliseconds of simulation time,
 * counted from the SIMULATION_TIME_UPDATE topic of the owner's "gis/client" service. An owner without that
 * service counts wall time. {@link #rescheduleTimer(int)} arms it again.
 */
public abstract class SimulationTimeoutTask extends Task {

    private final boolean simulationTime;
    private long lastTime = -1;
    private long deadline;
    private int delay;
    private boolean armed;
    private int timer;

    public SimulationTimeoutTask(final ConversationUnit owner, int timeout) {
        super(owner);
        GISClientService.Shell gis = owner instanceof Agent ? (GISClientService.Shell) ((Agent) owner).getContainer()
                .getServiceManager().getService((Agent) owner, "gis/client") : null;
        simulationTime = gis != null;
        if (simulationTime) {
            gis.subscribeTopic("SIMULATION_TIME_UPDATE", new GISTopicListener() {
                public void handleTopic(String topic, Object content, String reason) {
                    simulationTimeUpdated(Long.parseLong((String) content));
                }

                public void addEvent(Runnable r) {
                    owner.addEvent(r);
                }
            });
        }
        rescheduleTimer(timeout);
    }

    protected abstract void timeout();

    /** Arms the timer to fire after the given time from now. */
    protected void rescheduleTimer(int timeout) {
        armed = true;
        if (simulationTime) {
            delay = timeout;
            deadline = lastTime < 0 ? -1 : lastTime + timeout;
            return;
        }
        final int t = ++timer;
        getConversationUnit().scheduleEvent(() -> {
            if (t == timer) {
                fire();
            }
        }, timeout);
    }

    private void simulationTimeUpdated(long time) {
        lastTime = time;
        if (armed && deadline < 0) {
            deadline = time + delay;
        }
        if (armed && time >= deadline) {
            fire();
        }
    }

    private void fire() {
        if (armed && !isCancelled()) {
            armed = false;
            timeout();
        }
    }
}
