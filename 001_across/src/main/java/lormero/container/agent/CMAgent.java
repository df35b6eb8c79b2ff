package lormero.container.agent;

import java.util.concurrent.ConcurrentHashMap;

import lormero.container.task.ConversationUnit;
import lormero.container.task.Task;
import lormero.ontology.Message;

/**
 * An agent that talks in conversations: a message goes to the task registered under its
 * conversation id, anything else to the idle task.
 */
public abstract class CMAgent extends Agent implements ConversationUnit {

    private final ConcurrentHashMap<String, Task> tasks = new ConcurrentHashMap<String, Task>();
    private Task idleTask;

    public void setIdleTask(Task task) {
        this.idleTask = task;
    }

    @Override
    protected void handleIncomingMessage(Message m) {
        Task task = m.getConversationID() == null ? null : tasks.get(m.getConversationID());
        if (task == null) {
            task = idleTask;
        }
        if (task != null) {
            task.incomingMessage(m);
        } else {
            logWarning("No task for message: " + m);
            m.release();
        }
    }

    public void registerTask(String conversationID, Task task) {
        tasks.put(conversationID, task);
    }

    public void unregisterTask(Task task) {
        tasks.values().removeIf(t -> t == task);
    }
}
