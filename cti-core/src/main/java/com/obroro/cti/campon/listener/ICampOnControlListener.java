/*
 * Callback contract that delivers asteriskjava hangup events and database get responses to a
 * listener, one method for each event type.
 */
package com.obroro.cti.campon.listener;

import java.util.EventListener;

import org.asteriskjava.manager.event.DbGetResponseEvent;
import org.asteriskjava.manager.event.HangupEvent;

public interface ICampOnControlListener extends EventListener
{
	void onHangupEvent(HangupEvent hangupEvent);
	
	void onDbGetResponseEvent(DbGetResponseEvent managerEvent);
}
