/*
 * Buffers queue member commands and runs them against Asterisk one at a time. postCtiMsg accepts
 * six message types and reports any other type to the analyzer as MSG_UNKNOWN. A scheduled task
 * then takes the oldest message, reports it to the analyzer, and turns its JSON content into a
 * queue add, remove or pause action, or into a DND change through JDndControl. Both methods
 * synchronize on this instance, which guards the plain LinkedList they share.
 */
package com.obroro.cti.queue;

import com.google.gson.Gson;
import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.analyzer.JAnalyzerControl;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.dnd.JDndControl;
import com.obroro.cti.system.listener.impl.JSystemTools;

import java.util.LinkedList;

import org.asteriskjava.manager.action.QueueAddAction;
import org.asteriskjava.manager.action.QueuePauseAction;
import org.asteriskjava.manager.action.QueueRemoveAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JQueueControl {

	
	@Autowired private JAnalyzerControl analyzerControl;
	@Autowired private JAsteriskAmi asteriskAmi;
	@Autowired private JSystemTools systemTools;
	@Autowired private JDndControl dndControl;
	
	
	/**
	 * Not thread-safe by itself; every access goes through the two synchronized methods.
	 */
	private final LinkedList<JCtiMsg> queueList = new LinkedList<>();
	
	private static final Logger log = LoggerFactory.getLogger(JQueueControl.class);
		
	public synchronized void postCtiMsg(JCtiMsg ctiMsg) {
		switch (ctiMsg.getType()) {
			case MSG_QUEUE_ACTION_MEMBER_ADD: 
				queueList.add(ctiMsg);
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_REMOVE: 
				queueList.add(ctiMsg);
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_PAUSE: 
				queueList.add(ctiMsg);
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_UNPAUSE: 
				queueList.add(ctiMsg);
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_DND_ENABLE: 
				queueList.add(ctiMsg);
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_DND_DISABLE: 
				queueList.add(ctiMsg);
				break;
				
			// The original handler is kept and the unsupported type becomes the content, so the
			// sender can be matched to the rejection.
			default:
				analyzerControl.notifyMsgAnalyzerEvent(new JCtiMsg(ECtiMsgType.MSG_UNKNOWN, ctiMsg.getHandler(), ctiMsg.getType()));
				break;			
		}
	}
	
	/**
	 * Runs 5 ms after the previous run ends and handles at most one message per run.
	 */
	@Scheduled(fixedDelay = 5)
    protected synchronized void process() {
		
		if (this.queueList.size() > 0) {
						
			// The message leaves the queue before its content is parsed, so content that Gson
			// cannot read makes the run throw and the message is dropped, not retried.
			JCtiMsg ctiMsg = this.queueList.removeFirst();
			
			// No default is needed because postCtiMsg only queues the six types handled here.
			switch (ctiMsg.getType()) {
				
			case MSG_QUEUE_ACTION_MEMBER_ADD: 
				analyzerControl.notifyMsgAnalyzerEvent(ctiMsg); 
				// The content's toString must be JSON whose field names match QueueAddAction's
				// fields.
				QueueAddAction queueAddAction = new Gson().fromJson(ctiMsg.getContent().toString(), QueueAddAction.class);
				asteriskAmi.sendAction(queueAddAction);
				
				// Adding a member also clears DND for its extension; the null and empty check
				// skips this when no extension can be taken from the interface.
				String extension = systemTools.extractExtensionFromInterface(queueAddAction.getInterface());
				if ((extension != null) && (!extension.isEmpty())) {
					dndControl.forceDisableDnd(extension);
				}				
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_REMOVE: 
				analyzerControl.notifyMsgAnalyzerEvent(ctiMsg); 
				asteriskAmi.sendAction(new Gson().fromJson(ctiMsg.getContent().toString(), QueueRemoveAction.class));
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_PAUSE: 
				analyzerControl.notifyMsgAnalyzerEvent(ctiMsg); 
				QueuePauseAction queuePauseAction = new Gson().fromJson(ctiMsg.getContent().toString(), QueuePauseAction.class);
				// paused is set here whatever the JSON says, so the message type alone decides
				// pause or unpause.
				queuePauseAction.setPaused(true);
				asteriskAmi.sendAction(queuePauseAction);
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_UNPAUSE: 
				analyzerControl.notifyMsgAnalyzerEvent(ctiMsg); 
				QueuePauseAction queueUnPauseAction = new Gson().fromJson(ctiMsg.getContent().toString(), QueuePauseAction.class);
				queueUnPauseAction.setPaused(false);
				asteriskAmi.sendAction(queueUnPauseAction);
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_DND_ENABLE: 
				analyzerControl.notifyMsgAnalyzerEvent(ctiMsg); 
				// Only the extension from the JMember content is used; with no extension, the
				// message is reported but changes nothing.
				JMember memberDndEnable = new Gson().fromJson(ctiMsg.getContent().toString(), JMember.class);
				String extensionDndEnable = memberDndEnable.getExtension();
				if ((extensionDndEnable != null) && (!extensionDndEnable.isEmpty())) {
					dndControl.forceEnableDnd(extensionDndEnable);
				}				
				break;
				
			case MSG_QUEUE_ACTION_MEMBER_DND_DISABLE: 
				analyzerControl.notifyMsgAnalyzerEvent(ctiMsg); 
				JMember memberDndDisable = new Gson().fromJson(ctiMsg.getContent().toString(), JMember.class);
				String extensionDndDisable = memberDndDisable.getExtension();
				if ((extensionDndDisable != null) && (!extensionDndDisable.isEmpty())) {
					dndControl.forceDisableDnd(extensionDndDisable);
				}				
				break;
			}
		}
    }
}
