package across.agents.emergency.repair;

import lormero.container.task.ConversationUnit;
import lormero.ontology.Message;

import cyvobex.protocol.request.RequestParticipantTask;

/**
 * Subclass of {@link cyvobex.protocol.request.RequestParticipantTask} with
 * possibility to perform inform and informDone actions directly
 *
 */
public class RepairRequestParticipantTask extends RequestParticipantTask
{
	public RepairRequestParticipantTask(ConversationUnit cu, Message msgRequest, boolean bMadeResponse)
	{
		super(cu, msgRequest, bMadeResponse);
	}

	public RepairRequestParticipantTask(ConversationUnit cu, Message msgRequest)
	{
		super(cu, msgRequest);
	}

	/**
	 * Left empty; the agent supplies the real handling in an anonymous subclass, and the answer is
	 * sent later through sendInformResult once the activity ends.
	 */
	@Override
	protected void processRequest(Message requestMessage)
	{
		
	}

	/**
	 * Inform about result of task
	 * @param res result sent to the requester
	 */
	public void sendInformResult(Object res)
	{
		// Makes the inherited informResult callable from the activity handler, which holds this
		// task outside its own class.
		this.informResult(res);
	}
	
	/**
	 * Inform about completion of task
	 */
	public void sendInformDone()
	{
		this.informDone();
	}
	
}
