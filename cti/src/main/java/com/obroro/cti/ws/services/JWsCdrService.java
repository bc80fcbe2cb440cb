/*
 * Relays call detail record events from the CDR control to clients. Each event is copied to the
 * analyzer feed first and then broadcast to every subscriber of /cdr. The listener is wired once,
 * after injection.
 */
package com.obroro.cti.ws.services;

import com.obroro.cti.cdr.JCdrControl;
import com.obroro.cti.cdr.listener.impl.JCdrListener;
import com.obroro.cti.commons.dto.JCtiMsg;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessageSendingOperations;
import org.springframework.stereotype.Service;

@Service
public class JWsCdrService {

    @Autowired
    private JCdrControl cdrControl;

    @Autowired
    private JWsAnalyzerService analyzerService;

    @Autowired
    private SimpMessageSendingOperations messagingTemplate;

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(JWsCdrService.class);

    @PostConstruct
    private void init() {
        cdrControl.setCdrListener(new JCdrListener() {

            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                // The analyzer is notified first, so it gets the event before /cdr subscribers. If
                // that call throws, the broadcast below does not happen.
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/cdr", ctiMsg);
            }
        });
    }
}
