/*
 * Relays queue activity reported by AMI, and do-not-disturb changes, to WebSocket clients. Each
 * callback copies the event to the analyzer feed and then broadcasts it to a topic fixed by the
 * callback: /queue for queue events, and /queue/statistics, /queue/agent or /queue/dnd for the
 * other kinds. Nothing here is sent to a single session.
 */
package com.obroro.cti.ws.services;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.ami.listener.impl.JQueueAmiListener;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.dnd.JDndControl;
import com.obroro.cti.dnd.listener.impl.JDndListener;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessageSendingOperations;
import org.springframework.stereotype.Service;

@Service
public class JWsQueueService {

    @Autowired
    private JDndControl dndControl;

    @Autowired
    private JAsteriskAmi asteriskAmi;

    @Autowired
    private JWsAnalyzerService analyzerService;

    @Autowired
    private SimpMessageSendingOperations messagingTemplate;

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(JWsQueueService.class);

    @PostConstruct
    private void init() {

        // One listener object handles the three queue callbacks. Subscribers choose event kinds by
        // destination instead of inspecting each message.
        asteriskAmi.setQueueListener(new JQueueAmiListener() {

            @Override
            public void onQueue(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/queue", ctiMsg);
            }

            @Override
            public void onQueueStatistics(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/queue/statistics", ctiMsg);
            }

            @Override
            public void onQueueAgent(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/queue/agent", ctiMsg);
            }
        });

        // DND events come from a separate control but share the /queue prefix, so a subscriber to
        // /queue/dnd gets them alongside the queue topics.
        dndControl.setDndListener(new JDndListener() {
            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/queue/dnd", ctiMsg);
            }
        });
    }
}
