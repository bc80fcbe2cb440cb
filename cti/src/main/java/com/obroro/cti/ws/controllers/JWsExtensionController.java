/*
 * Receives STOMP messages on /extension/action and parses them into JCtiMsg. Valid ones are
 * stamped with the sender's session id and passed to both the analyzer service and the Asterisk
 * ARI component.
 */
package com.obroro.cti.ws.controllers;

import com.obroro.cti.ari.JAsteriskAri;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.ws.services.JWsAnalyzerService;
import com.obroro.cti.ws.utils.JWsUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.Message;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.stereotype.Controller;

@Controller
@MessageMapping("/extension")
public class JWsExtensionController {

	@Autowired
	private JAsteriskAri asteriskAri;

	@Autowired
	private JWsAnalyzerService analyzerService;

	@MessageMapping("/action")
	public void action(@Payload String content, Message<?> message) {

		StompHeaderAccessor sha = StompHeaderAccessor.wrap(message);
		JCtiMsg ctiMsg = JWsUtils.parseStringToCtiMessage(content);

		// A null or typeless parse result is answered with an MSG_ERROR message for the same
		// session.
		if (ctiMsg != null && ctiMsg.getType() != null) {

			ctiMsg.setHandler(sha.getSessionId());
			// The analyzer is notified first; then the same message object, handler already set,
			// is posted to JAsteriskAri.
			analyzerService.notifyCtiMsg(ctiMsg);
			this.asteriskAri.postCtiMsg(ctiMsg);

		} else {
			analyzerService.notifyCtiMsg(new JCtiMsg(ECtiMsgType.MSG_ERROR, sha.getSessionId(), "Invalid message"));
		}
	}

}
