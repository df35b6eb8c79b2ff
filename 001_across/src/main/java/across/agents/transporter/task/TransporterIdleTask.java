package across.agents.transporter.task;

import across.agents.transporter.TransporterAgent;
import across.data.AdvTeamProposal;
import across.data.Batch;
import across.data.CooperationResult;
import across.data.Page;
import across.data.Pages;
import across.data.Proposal;
import across.data.RequestList;
import across.data.SemiPrivateParams;
import across.data.TeamProposal;
import across.data.TransportCfp;
import across.data.TransportRequest;
import across.util.skn.AcrossCoalitionKnowledge;
import across.util.skn.AcrossCoalitionLeaderKnowledge;
import across.util.skn.AcrossCoalitionMemberKnowledge;
import across.util.skn.AgentKnowledge;
import across.util.skn.AllianceKnowledge;

import lormero.container.task.Task;
import lormero.container.transport.Address;
import lormero.container.transport.InvisibleContainerException;
import lormero.ontology.Message;

import cyvobex.protocol.queryif.QueryIfParticipantTask;
import cyvobex.protocol.queryref.QueryRefParticipantTask;
import cyvobex.protocol.subscribe.SubscribeParticipantTask;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Basic policy for incoming messages in the handleIncomingMessage method according to the implemented protocols.
 */
public class TransporterIdleTask extends Task {
    /**
     * The agent instance
     */
    protected TransporterAgent myAgent;
    //electronic commerce: sometimes comes duplicate DN message
    private HashSet<String> uniqueMessages = new HashSet<String>();
   
    public TransporterIdleTask(TransporterAgent _myAgent) {
        super(_myAgent);
        myAgent = _myAgent;
    }
    
    /**
     * the message handler, dispatching by protocol
     */	
    @Override
    protected void handleIncomingMessage(Message msg) {
        String protocol = msg.getProtocol();
        // A NOT-UNDERSTOOD is never answered.
        if ("NOT-UNDERSTOOD".equalsIgnoreCase(msg.getPerformative())) {
            myAgent.getLogger().warning("not understood: " + msg);
        } else if ("REQUEST".equalsIgnoreCase(protocol)) {
            handleRequestProtocol(msg);
        } else if ("INFORM".equalsIgnoreCase(protocol)) {
            handleInformProtocol(msg);
        } else if ("QUERY".equalsIgnoreCase(protocol)) {
            handleQueryProtocol(msg);
        } else if ("CONTRACT-NET".equalsIgnoreCase(protocol)) {
            handleCNPProtocol(msg);
        } else if ("SUBSCRIBE".equalsIgnoreCase(protocol)) {
            handleSubscribeProtocol(msg);
        } else {
            myAgent.getLogger().warning("!!!! unexpected message:"+msg);
            sendNotUnderstood(msg, "!!!! unexpected message:");
        }
    }
    
    private void handleSubscribeProtocol(Message msg) {
        if(msg.getSender() == myAgent.getAddress()){
            return;
        }
        // Public info request received
        if ("PUBLIC_INFO_REQUEST".equals(msg.getContent())) {
            SubscribeParticipantTask task = new SubscribeParticipantTask(myAgent, msg, false) {
                // revealing public parameters of transporter
                protected void processSubscribe(Message subscribeMessage) {
                    Page pg = new Page();
                    pg.setName(myAgent.getAddress().getName());
                    pg.setAddress(myAgent.getAddress());
                    pg.setPublicParams(myAgent.publicParams);
                    informResult(pg);
                };
            };
            task.start();
            myAgent.publicSubscribers.add(task);
        } else
        //inform semiPrivateParams
        if (msg.getContent() instanceof SemiPrivateParams) {
            
            AllianceKnowledge ak = myAgent.community.getAlliance(myAgent.myAlliance);
            AgentKnowledge senkn = myAgent.community.getAgent(msg.getSender().getName());
            // share semi-private params only within the alliance 
            if (ak != null && senkn != null && ak.containsMember(senkn)) {
                
                SubscribeParticipantTask task = new SubscribeParticipantTask(myAgent, msg, false) {
                    protected void processSubscribe(Message subscribeMessage) {
                    	// update knowledge about member   
                        AgentKnowledge senkn = myAgent.community.getAgent(subscribeMessage.getSender().getName());
                        // subscribe ( I have to reveal mine, if I don't do it yet)
                        if (senkn.semiPrivateParams == null)
                        	// subscribe/inform my semi-private params to this member
        					myAgent.subscribeAndSendSemiPrivateInfo(senkn.address);
                        // update the semi-private params of this member
                        myAgent.updateSemiPrivate(subscribeMessage.getSender(), (SemiPrivateParams) subscribeMessage.getContent());
                        
                        informResult(myAgent.semiPrivateParams);
                    }

                    // updated each time semi private params were changed
                    public void informResult(Object result) {
                    	// update knowledge about member
                        AllianceKnowledge ak = myAgent.community.getAlliance(myAgent.myAlliance);
                        AgentKnowledge senkn = myAgent.community.getAgent(subscribeMessage.getSender().getName());
                        // check if the member wants to subscribe is within alliance I belong to
                        if (ak != null && senkn != null && ak.containsMember(senkn))
                            super.informResult(result);
                    };
                };
                task.start();
                myAgent.semiPrivateSubscribers.add(task);
            }
        } else { // some other subscribe message
            handleGeneralSubscribe(msg);
        }
    }
    
    
    protected void handleGeneralSubscribe(Message msg) {
        sendNotUnderstood(msg, "Wrong Performative or Content");
    }
    
    public void handleCNPProtocol(Message msg) {
        if (!"CONTRACT-NET".equalsIgnoreCase(msg.getProtocol())) return;
        String performative = msg.getPerformative();
        Object content = msg.getContent();
        // contractor received CFP from collectors
        if ("CFP".equalsIgnoreCase(performative) && content instanceof TransportCfp) {
            // will transporter communicate with non-alliance member?
            if (!myAgent.receivedCFP(msg, null))
            	new CNPTransportBidAnswer(myAgent, CNPTransportBidAnswer.TIMEOUT, msg);
        } else {
            handleGeneralCNP(msg);
        }
    }

    /**
     * Sends not-understood to this message. It can be redefined f.e. if the task wants to answer by Refuse performative.
     * @param msg unknownMessage
     */
    protected void handleGeneralCNP(Message msg) {
        sendNotUnderstood(msg, "Wrong Performative or Content");
    }
    
	
    private void handleRequestProtocol(Message msg) {
        Object content = msg.getContent();
        // transport task completed by driver
        if (msg.getPerformative().equalsIgnoreCase("INFORM-DONE") && msg.getContent() instanceof RequestList) {
            RequestList rl = (RequestList) content;
            AcrossCoalitionKnowledge c = myAgent.community.getCoalition(rl.getRequestid());
            if (c != null) {
                c.transportCompleted(rl);
            } else {
                myAgent.getLogger().warning(myAgent.getName()+": Task completion for unknown coalition by driver: "+msg.getSender() +" Task: "+rl);
            }
        // electronic commerce
        } else if (msg.getPerformative().equalsIgnoreCase("INFORM-DONE") && msg.getContent() instanceof Batch) {
        	// avoid multiple processing of the same message (RN sent message to the depot and to me)
        	if (uniqueMessages.contains(msg.getConversationID()))
        		return;
        	else
        		uniqueMessages.add(msg.getConversationID()); 
            Batch batch = (Batch) content;
            AcrossCoalitionKnowledge c = myAgent.community.getCoalition(msg.getReason());
            if (c != null) {
                c.transportCompleted(batch);
            } else {
                myAgent.getLogger().warning(myAgent.getName()+": Task completion for unknown coalition by driver: "+msg.getSender() +" Task: "+batch);
            }
        } else if (msg.getPerformative().equalsIgnoreCase("FAILURE") && content instanceof RequestList) {
            // informing the delivery address about transport failure
            RequestList rl = (RequestList) content;
            // Rn assumed a depot request as public info request
            if (rl.getRequestTime() == -1) {
                rl.setDeliveryLocation(rl.getDeliveryAddress().getName());
                msg.setContent(rl);
            }
            // returns a bad result (policy of the carrier)
            Message fail = Message.newInstance("FAILURE", myAgent.getAddress(), rl.getDeliveryAddress());
            fail.setProtocol("REQUEST");
            fail.setContent(rl);
            try {
				sendMessage(fail);
			} catch (InvisibleContainerException e) {}
            AcrossCoalitionKnowledge c = myAgent.community.getCoalition(rl.getRequestid());
            if (c != null) {
                c.transportFailed(rl);
            } else {
                myAgent.getLogger().warning(myAgent.getName()+": Task failure for unknown coalition by driver: "+msg.getSender() +" Task: "+rl);
            }
        } else if (msg.getPerformative().equalsIgnoreCase("AGREE")) {
            // an agreement needs no further handling
        } else if (msg.getPerformative().equalsIgnoreCase("REQUEST")) {
            // accepting new transport task as a bid accept 
        	// electronic commerce
            if(content instanceof TransportRequest) {
            	new TransportAcceptedTask(myAgent, msg, false);
            } else if(content instanceof Page) {// join alliance request
                RequstJoinAllianceParticipantTask task = new RequstJoinAllianceParticipantTask(myAgent, msg);
                task.start();
            // StayMe request
            } else if (content instanceof String) {
                // which LeaderKN am I stayed with?
                AllianceKnowledge ak = myAgent.community.getAlliance((String)content);
                Message m = msg.getReply();
                // I'm still acceptable for leader
                if (myAgent.allianceAcceptable(ak))
                    m.setPerformative("INFORM-DONE");
                // I need to leave his coalition and find a new alliance
                else
                    m.setPerformative("INFORM-RESULT");
                // notify leader
                try {
					sendMessage(m);
				} catch (InvisibleContainerException e) {}
            } else if (content instanceof Pages){
                new RequestMergeAllianceTask(myAgent, msg);
            } else if(content instanceof Address) { // KillMe request
                Address kickedAllianceMember = (Address)content;
                // My leader has rejected me
                if (myAgent.getAddress().equals(kickedAllianceMember)) {
                    AllianceKnowledge ak = myAgent.community.getAlliance(myAgent.myAlliance);
                    // Remove me from his team
                    ak.removeMember(myAgent.community.getOwnerAgentKnowledge());
                    myAgent.community.getOwnerAgentKnowledge().alliance = null;
                    // No alliance, create a new one
                    myAgent.createNewAlliance();
                    // notify the visualisation
                    myAgent.gisShell.submitTopicToServer("VISIO_ACTION", Byte.toString((byte) 74), myAgent.getAddress().toString());				
                // My member was rejected
                } else{ 
                    // find knowledge about the kicked member
    				AgentKnowledge knowledgeAboutKickedAgent = myAgent.community.getAgent(kickedAllianceMember.getName());
    				// Remove it from my team
    				myAgent.community.getOwnerAgentKnowledge().alliance.removeMember(knowledgeAboutKickedAgent);
                }
            } else if(content instanceof AdvTeamProposal) {
                myAgent.receivedAdvTeamRequest(msg);
            } else {
                handleGeneralRequest(msg);
            }
        } else { 
            handleGeneralRequest(msg);
        }
    }
	
    /**
     * Sends not-understood to the request. Can be redefined in subclasses.
     * @param msg
     */
    protected void handleGeneralRequest(Message msg) {
        sendNotUnderstood(msg, "Unexpected performative in request protocol");
    }
	
    private void handleInformProtocol(Message msg) {
        if (!"INFORM".equalsIgnoreCase(msg.getProtocol())) return;
        String performative = msg.getPerformative();
        // as receiver of CFP or as contractor, as participant of CFP, as member of alliance
        Object content = msg.getContent();
        // TODO: What about the order in message handling?
        // on result should be handled only by coalition member, coalition successfully terminated
        if ("INFORM-RESULT".equalsIgnoreCase(performative) && content instanceof CooperationResult) {
            CooperationResult cooperationResult = (CooperationResult)content;
            AcrossCoalitionMemberKnowledge coalition
                    = (AcrossCoalitionMemberKnowledge)myAgent.community.getCoalition(cooperationResult.getRequestid());
            if (coalition != null)
                coalition.handleCoalitionTerminated(cooperationResult);
            else {
                myAgent.getLogger().warning(myAgent.getName()+": Task result for unknown coalition from leader: "+msg.getSender() +" Task: "+cooperationResult.getRequestid());
       }
        // on result should be handled only by coalition leader, TODO: what is the status of the coalition after the handling if the coalition belongs to a member?
        } else if ("INFORM-DONE".equalsIgnoreCase(performative) && content instanceof Batch
                && msg.getReason() != null) {
            AcrossCoalitionLeaderKnowledge coalition = (AcrossCoalitionLeaderKnowledge)myAgent.community.getCoalition(msg.getReason());
            if (coalition != null)
                coalition.transportCompleted((Batch)content);
            else 
                myAgent.getLogger().warning(myAgent.getName()+": Task result (OK) for unknown coalition received from member: "+msg.getSender() +" Task: "+content);
        // or failed
        } else if ("FAILURE".equalsIgnoreCase(performative) && content instanceof Batch
        		&& msg.getReason() != null) {
            AcrossCoalitionLeaderKnowledge coalition = (AcrossCoalitionLeaderKnowledge)myAgent.community.getCoalition(msg.getReason());
            if (coalition != null)
                coalition.transportFailed((Batch)content);
            else 
                myAgent.getLogger().warning(myAgent.getName()+": Task result (Failure) for unknown coalition received from member: "+msg.getSender() +" Task: "+content);
        } else {
            handleGeneralInform(msg);
        }
		
    }

    /**
     * Issues a warning that a wrong content is received. Don't send any message about the error. Can be redefined in subclasses.
     * @param msg
     */
    protected void handleGeneralInform(Message msg) {
        myAgent.getLogger().warning(myAgent.getName()+"INFORM message with unexpected performative or structure received.\n"+msg);
    }

    /**
     * Processes the incoming query message.
     * @param msg the incoming message
     */
    protected void handleQueryProtocol(Message msg) {
        String performative = msg.getPerformative();
        Object content = msg.getContent();

        if ("QUERY-IF".equalsIgnoreCase(performative) && content instanceof Message) {

            if (myAgent.acceptAllianceMember((Message)content, msg.getSender()))
                informTrue(msg);
            else 
                informFalse(msg);
            // KickMe Procotol
        } else if ("QUERY-IF".equalsIgnoreCase(performative) && content instanceof Address) {
            QueryIfParticipantTask qiit = new QueryIfParticipantTask(myAgent,msg,false) {
                protected void processQuery(Message queryMessage) {
                    Address candidate = (Address)queryMessage.getContent();
                    // is the candidate denied list?
                	AgentKnowledge konwledgeAboutCandidate = myAgent.community.getAgent(candidate.getName());
                	if (konwledgeAboutCandidate != null && konwledgeAboutCandidate.isTrusted() == AgentKnowledge.TrustDecision.DISTRUSTED) {
                		// agree to remove an agent
                		informTrue();
	            		// notify the visualisation
	            		myAgent.gisShell.submitTopicToServer("VISIO_ACTION",
	    							Byte.toString((byte) 72), myAgent.getAddress().toString());		
                	}
                	else {
                		// remove him later or eventually inform the distrust leader
                		informFalse();
                		// notify the visualisation
	            		myAgent.gisShell.submitTopicToServer("VISIO_ACTION",
    							Byte.toString((byte) 73), myAgent.getAddress().toString());		
                	}
                }
            };
            qiit.start();
        } else if("QUERY-REF".equalsIgnoreCase(performative) && content instanceof TeamProposal) {
            QueryRefParticipantTask partTask = new QueryRefParticipantTask(myAgent,msg,false) {
                protected void processQuery(Message queryMessage) {
                    if (!(queryMessage.getContent() instanceof TeamProposal)) {
                        refuse();
                        return;
                    }
                    Proposal proposal = myAgent.createTeamMemberProposal((TeamProposal)queryMessage.getContent());
                    
                    List data = new LinkedList();
                    data.add(proposal);
                    data.add(queryMessage.getContent());
                    data.add(myAgent.getName());
                    myAgent.gisShell.submitTopic("TEAM_MEMBER_PROPOSAL", data);
                    myAgent.gui.addMyProposal(proposal);

                    if (proposal != null) {
                        informResult(proposal);
                    }
                    else
                        refuse();
                    cancelTask();
                }
            };
            partTask.start();
        } else if("QUERY-REF".equalsIgnoreCase(performative) && content instanceof AdvTeamProposal) {
        	myAgent.receivedAdvTeamProposal(msg);
        } else {
            handleGeneralQuery(msg);
        }
    }

    protected void handleGeneralQuery(Message msg) {
        sendNotUnderstood(msg, "bad performative or content, QUERY_REF or QUERY_IF expected");
    }
	
    /**
     * Informs about result.
     * @param queryMessage theoriginal query message
     * @param result the result object to inform about
     */
    protected void informResult(Message queryMessage,Object result) {
        Message re=queryMessage.getReply();
        re.setPerformative("INFORM-RESULT");
        re.setContent(result);
        try {
			sendMessage(re);
		} catch (InvisibleContainerException e) {}
    }
	
    /**
     * Informs about a positive answer to the query-if message.
     * @param queryMessage the original query message
     */
    protected void informTrue(Message queryMessage){
        Message re=queryMessage.getReply();
        re.setPerformative("INFORM-T/F");
        re.setContent("TRUE");
        try 
		{
			sendMessage(re);
		} 
		catch (InvisibleContainerException e) {}
    }
	
    /**
     * Informs about a negative answer to the query-if message.
     * @param queryMessage the original query message
     */
    protected void informFalse(Message queryMessage) {
        Message re = queryMessage.getReply();
        re.setPerformative("INFORM-T/F");
        re.setContent("FALSE");
        try {
			sendMessage(re);
		} catch (InvisibleContainerException e) {}
    }

}
