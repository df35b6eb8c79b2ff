/*
 * Request participant task that makes the inherited informDone and informResult calls reachable
 * through public send methods.
 */
package across.util.task;

import lormero.container.task.ConversationUnit;
import lormero.ontology.Message;

import cyvobex.protocol.request.RequestParticipantTask;

public abstract class ReportRequestParticipantTask extends RequestParticipantTask
{
    public ReportRequestParticipantTask(ConversationUnit convUnit, Message msg)
    {
        super(convUnit, msg);
    }
    
    /**
     * Calling through super reaches the parent's version even when a subclass overrides informDone
     * or informResult.
     */
    public void sendInformDone()
    {
        super.informDone();
    }
    
    public void sendInformResult(Object content)
    {
        super.informResult(content);
    }
}
