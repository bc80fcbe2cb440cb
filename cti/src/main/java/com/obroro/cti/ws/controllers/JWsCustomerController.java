/*
 * Receives STOMP messages sent to /customer/action, turns the text payload into a JCtiMsg and
 * hands valid ones to JCustomerControl tagged with the sender's session id.
 */
package com.obroro.cti.ws.controllers;

import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.customer.JCustomerControl;
import com.obroro.cti.ws.services.JWsAnalyzerService;
import com.obroro.cti.ws.utils.JWsUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.Message;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.stereotype.Controller;

@Controller
@MessageMapping("/customer")
public class JWsCustomerController {

	@Autowired
	private JCustomerControl customerControl;

	@Autowired
	private JWsAnalyzerService analyzerService;

	@MessageMapping("/action")
	public void action(@Payload String content, Message<?> message) {

		StompHeaderAccessor sha = StompHeaderAccessor.wrap(message);
		JCtiMsg ctiMsg = JWsUtils.parseStringToCtiMessage(content);

		// A message counts as valid only if parsing produced one with a type; otherwise an
		// MSG_ERROR for the same session goes through the analyzer service instead.
		if (ctiMsg != null && ctiMsg.getType() != null) {

			// The handler field carries the STOMP session id and is set before posting, so it
			// travels with the message.
			ctiMsg.setHandler(sha.getSessionId());
			this.customerControl.postCtiMsg(ctiMsg);

		} else {
			analyzerService.notifyCtiMsg(new JCtiMsg(ECtiMsgType.MSG_ERROR, sha.getSessionId(), "Invalid message"));
		}
	}

}
