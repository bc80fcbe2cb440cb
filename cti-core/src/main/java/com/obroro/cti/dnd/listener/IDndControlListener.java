/*
 * Callback contract for DND handling: an implementor gets four Asterisk manager events, namely
 * agent connect, extension status, queue member added and database get responses. Extending
 * EventListener only marks it as a listener type.
 */
package com.obroro.cti.dnd.listener;

import java.util.EventListener;

import org.asteriskjava.manager.event.AgentConnectEvent;
import org.asteriskjava.manager.event.DbGetResponseEvent;
import org.asteriskjava.manager.event.ExtensionStatusEvent;
import org.asteriskjava.manager.event.QueueMemberAddedEvent;

public interface IDndControlListener extends EventListener {
	public void onAgentConnectEvent(AgentConnectEvent agentConnectEvent);
	public void onExtensionStatusEvent(ExtensionStatusEvent extensionStatusEvent);
	public void onQueueMemberAddedEvent(QueueMemberAddedEvent queueMemberAddedEvent);
	public void onDbGetResponseEvent(DbGetResponseEvent dbGetResponseEvent);
}
