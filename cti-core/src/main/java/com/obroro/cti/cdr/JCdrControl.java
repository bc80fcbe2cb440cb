/*
 * Queues CDR call status actions and passes them on one at a time from a scheduled task.
 * postCtiMsg queues only MSG_CDR_CALL_STATUS_ACTION; any other type goes straight to the analyzer
 * as MSG_UNKNOWN, with the original type as its content. process later sends each queued message
 * to the analyzer, and sends its content to the listener as MSG_CDR_CALL_STATUS.
 */
package com.obroro.cti.cdr;

import com.obroro.cti.analyzer.JAnalyzerControl;
import com.obroro.cti.cdr.listener.ICdrListener;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class JCdrControl {

	@Autowired
	private JAnalyzerControl analyzerControl;

	/**
	 * Stays null until setCdrListener runs, and until then status events are dropped.
	 */
	private ICdrListener cdrListener;

	private final LinkedList<JCtiMsg> postList = new LinkedList<>();

	private static final Logger log = LoggerFactory.getLogger(JCdrControl.class);

	public void setCdrListener(ICdrListener listener) {
		cdrListener = listener;
	}

	public synchronized void postCtiMsg(JCtiMsg ctiMsg) {
		switch (ctiMsg.getType()) {
			case MSG_CDR_CALL_STATUS_ACTION:
				postList.add(ctiMsg);
				break;

			default:
				// Notifica o analyzer
				analyzerControl.notifyMsgAnalyzerEvent(
						new JCtiMsg(ECtiMsgType.MSG_UNKNOWN, ctiMsg.getHandler(), ctiMsg.getType()));
		}
	}

	private void notifyMsgCdrStatusEvent(Object content) {
		if (cdrListener != null)
			cdrListener.onEvent(new JCtiMsg(ECtiMsgType.MSG_CDR_CALL_STATUS, null, content));
	}

	/**
	 * Both methods lock this instance because postList is a plain LinkedList shared with the
	 * posting threads; each run moves at most one message.
	 */
	@Scheduled(fixedDelay = 5)
	synchronized protected void process() {
		if (postList.size() > 0) {
			JCtiMsg ctiMsg = postList.removeFirst();

			switch (ctiMsg.getType()) {
				case MSG_CDR_CALL_STATUS_ACTION:
					analyzerControl.notifyMsgAnalyzerEvent(ctiMsg);
					notifyMsgCdrStatusEvent(ctiMsg.getContent());
					break;
			}
		}
	}
}
