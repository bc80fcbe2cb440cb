/*
 * Callback contract for queue messages, with separate callbacks for queue events, queue statistics
 * and queue agent updates.
 */
package com.obroro.cti.ami.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface IQueueAmiListener extends EventListener {
	
	public void onQueue(JCtiMsg ctiMsg);

	public void onQueueStatistics(JCtiMsg ctiMsg);

	public void onQueueAgent(JCtiMsg ctiMsg); 

}
