/*
 * Connects the customer control to the WebSocket layer by installing its listeners at startup.
 * Forced disconnections close and unregister the session through the session handler service.
 * Per-customer events and status lists go only to the session named by the message handler. Add,
 * delete and update events are broadcast on /customer. All of these except status lists are also
 * copied to the analyzer feed. Session changes reach the customer control from the session handler
 * service, and these listeners carry the control's results back to clients.
 */
package com.obroro.cti.ws.services;

import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.customer.JCustomerControl;
import com.obroro.cti.customer.listener.impl.JCustomerAddListener;
import com.obroro.cti.customer.listener.impl.JCustomerDeleteListener;
import com.obroro.cti.customer.listener.impl.JCustomerDisconnectionListener;
import com.obroro.cti.customer.listener.impl.JCustomerLicenseListener;
import com.obroro.cti.customer.listener.impl.JCustomerListener;
import com.obroro.cti.customer.listener.impl.JCustomerStatusListListener;
import com.obroro.cti.customer.listener.impl.JCustomerUpdateListener;
import com.obroro.cti.ws.utils.JWsUtils;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessageSendingOperations;
import org.springframework.stereotype.Service;

@Service
public class JWsCustomerService {

    @Autowired
    private JCustomerControl customerControl;

    @Autowired
    private JWsAnalyzerService analyzerService;

    @Autowired
    private JWsSessionHandlerService sessionHandlerService;

    @Autowired
    private SimpMessageSendingOperations messagingTemplate;

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(JWsCustomerService.class);

    @PostConstruct
    private void init() {

        customerControl.setDisconnectionListener(new JCustomerDisconnectionListener() {

            @Override
            public void onDisconnect(String handler) {
                log.warn("Forced disconnection received from customer manager: {}", handler);
                // The handler string is used as a WebSocket session id. An unknown id leads only
                // to an error log in unregisterSession, so a repeated forced disconnect does
                // nothing more.
                sessionHandlerService.unregisterSession(handler);
            }
        });

        customerControl.setCustomerListener(new JCustomerListener() {
            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                // A message without a handler has no target session. It has already gone to the
                // analyzer above, but it is dropped for clients with an error log.
                if (ctiMsg.getHandler() != null) {
                    // The handler is both the user for the per-user destination and the argument
                    // JWsUtils uses to build the headers, so delivery aims at that one session
                    // rather than all subscribers.
                    messagingTemplate.convertAndSendToUser(ctiMsg.getHandler(), "/customer", ctiMsg, JWsUtils.createWsMessageHeaders(ctiMsg.getHandler()));
                } else {
                    log.error("Can't send message to user because ctiMsg handler is null");
                }
            }
        });

        customerControl.setCustomerLicenseListener(new JCustomerLicenseListener() {

            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                // License events go only to the analyzer feed; clients never receive them from
                // this listener.
                analyzerService.notifyCtiMsg(ctiMsg);
            }
        });

        // Unlike the per-customer listener above, status lists are not copied to the analyzer
        // feed.
        customerControl.setCustomerStatusListListener(new JCustomerStatusListListener() {

            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                if (ctiMsg.getHandler() != null) {
                    messagingTemplate.convertAndSendToUser(ctiMsg.getHandler(), "/customer", ctiMsg, JWsUtils.createWsMessageHeaders(ctiMsg.getHandler()));
                } else {
                    log.error("Can't send message to user because ctiMsg handler is null");
                }
            }
        });

        customerControl.setCustomerAddListener(new JCustomerAddListener() {

            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                // Adds, deletes and updates are broadcast to all /customer subscribers rather than
                // sent to one session.
                messagingTemplate.convertAndSend("/customer", ctiMsg);
            }
        });

        customerControl.setCustomerDeleteListener(new JCustomerDeleteListener() {

            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/customer", ctiMsg);
            }
        });

        customerControl.setCustomerUpdateListener(new JCustomerUpdateListener() {

            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/customer", ctiMsg);
            }
        });
    }
}
