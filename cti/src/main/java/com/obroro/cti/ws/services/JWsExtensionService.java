/*
 * Relays extension events from both Asterisk interfaces to WebSocket clients. AMI events are
 * broadcast on /extension to everyone. ARI events go only to the session named in the message
 * handler, and ARI errors reuse the ARI listener, so they take the same per-session path. Every
 * event is copied to the analyzer feed before it goes to clients.
 */
package com.obroro.cti.ws.services;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.ami.listener.impl.JExtensionAmiListener;
import com.obroro.cti.ari.JAsteriskAri;
import com.obroro.cti.ari.listener.impl.JErrorAriListener;
import com.obroro.cti.ari.listener.impl.JExtensionAriListener;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.ws.utils.JWsUtils;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessageSendingOperations;
import org.springframework.stereotype.Service;

@Service
public class JWsExtensionService {

    @Autowired
    private JAsteriskAmi asteriskAmi;

    @Autowired
    private JAsteriskAri asteriskAri;

    @Autowired
    private JWsAnalyzerService analyzerService;

    @Autowired
    private SimpMessageSendingOperations messagingTemplate;

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(JWsExtensionService.class);

    @PostConstruct
    private void init() {

        asteriskAmi.setExtensionListener(new JExtensionAmiListener() {

            @Override
            public void onExtension(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/extension", ctiMsg);
            }
        });

        // Kept in a local variable so the error listener below can delegate to it.
        JExtensionAriListener extensionAriListener = new JExtensionAriListener() {

            @Override
            public void onExtension(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                // Without a handler, an ARI event reaches the analyzer but no client.
                if (ctiMsg.getHandler() != null) {
                    messagingTemplate.convertAndSendToUser(ctiMsg.getHandler(), "/extension", ctiMsg, JWsUtils.createWsMessageHeaders(ctiMsg.getHandler()));
                } else {
                    log.error("Can't send message to user because ctiMsg hendler is null");
                }
            }
        };
        asteriskAri.setExtensionListener(extensionAriListener);

        // ARI errors answer the request that caused them, so they reach the requesting session the same way.
        asteriskAri.setErrorListener(new JErrorAriListener() {

            @Override
            public void onError(JCtiMsg ctiMsg) {
                // Delegating also copies each error to the analyzer feed once, through the
                // extension listener, before the per-session send.
                extensionAriListener.onExtension(ctiMsg);
            }
        });
    }
}
