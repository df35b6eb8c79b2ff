package lormero.container.task;

import lormero.container.EventReceiver;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

/** Owner of tasks: it sends their messages and routes replies to them by conversation id. */
public interface ConversationUnit extends EventReceiver {

    Address getAddress();

    void sendMessage(Message m) throws InvisibleContainerException;

    void registerTask(String conversationID, Task task);

    void unregisterTask(Task task);

    void scheduleEvent(Runnable event, long delayMs);

    java.util.logging.Logger getLogger();
}
