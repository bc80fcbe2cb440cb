/*
 * Handles two STOMP destinations under /session. action forwards valid parsed messages to
 * JSystemControl, and manager/action answers valid requests by posting a session-list action to
 * JWsSessionHandlerService. Both reply to invalid input with an MSG_ERROR carrying the sender's
 * session id through the analyzer service.
 */
package com.obroro.cti.ws.controllers;

import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.system.JSystemControl;
import com.obroro.cti.ws.services.JWsAnalyzerService;
import com.obroro.cti.ws.services.JWsSessionHandlerService;
import com.obroro.cti.ws.utils.JWsUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.Message;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.stereotype.Controller;

@Controller
@MessageMapping("/session")
public class JWsSystemController {

	@Autowired
	private JWsSessionHandlerService sessionHandlerService;

	@Autowired
	private JSystemControl systemControl;

	@Autowired
	private JWsAnalyzerService analyzerService;

	@MessageMapping("/action")
	public void action(@Payload String content, Message<?> message) {

		StompHeaderAccessor sha = StompHeaderAccessor.wrap(message);
		JCtiMsg ctiMsg = JWsUtils.parseStringToCtiMessage(content);

		if (ctiMsg != null && ctiMsg.getType() != null) {

			ctiMsg.setHandler(sha.getSessionId());
			this.systemControl.postCtiMsg(ctiMsg);

		} else {
			analyzerService.notifyCtiMsg(new JCtiMsg(ECtiMsgType.MSG_ERROR, sha.getSessionId(), "Invalid message"));
		}

	}

	/**
	 * Class-level and method-level mappings combine, so this method serves /session/manager/action
	 * while action serves /session/action.
	 */
	@MessageMapping("/manager/action")
	public void session(@Payload String content, Message<?> message) {

		StompHeaderAccessor sha = StompHeaderAccessor.wrap(message);
		JCtiMsg ctiMsg = JWsUtils.parseStringToCtiMessage(content);

		if (ctiMsg != null && ctiMsg.getType() != null) {

			ctiMsg.setHandler(sha.getSessionId());
			// The parsed message only decides which branch runs. What is posted is a new
			// MSG_SESSION_LIST_ACTION message built from the session id alone, so payload fields
			// other than the type have no effect here.
			this.sessionHandlerService.postCtiMsg(new JCtiMsg(ECtiMsgType.MSG_SESSION_LIST_ACTION, sha.getSessionId()));

		} else {
			analyzerService.notifyCtiMsg(new JCtiMsg(ECtiMsgType.MSG_ERROR, sha.getSessionId(), "Invalid message"));
		}
	}

}
