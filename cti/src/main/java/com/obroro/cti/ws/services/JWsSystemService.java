/*
 * Forwards system events from two sources, the AMI connection and the system control, to every
 * subscriber of /system. Only AMI system events are also copied to the analyzer feed. Events from
 * the system control reach clients alone.
 */
package com.obroro.cti.ws.services;

import com.obroro.cti.ami.JAsteriskAmi;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.system.JSystemControl;
import com.obroro.cti.system.listener.impl.JSystemListener;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessageSendingOperations;
import org.springframework.stereotype.Service;

@Service
public class JWsSystemService {

    @Autowired
    private JAsteriskAmi asteriskAmi;

    @Autowired
    private JSystemControl systemControl;

    @Autowired
    private JWsAnalyzerService analyzerService;

    @Autowired
    private SimpMessageSendingOperations messagingTemplate;

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(JWsSystemService.class);

    @PostConstruct
    private void init() {

        // Both sources share the /system destination, so any distinction between them rests on the
        // message content.
        asteriskAmi.setSystemListener(new JSystemListener() {

            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                analyzerService.notifyCtiMsg(ctiMsg);
                messagingTemplate.convertAndSend("/system", ctiMsg);
            }
        });
        
        systemControl.setSystemListener(new JSystemListener() {

            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                // No analyzer call here, unlike the AMI listener above, so these events never
                // appear on /analyzer through this service.
                messagingTemplate.convertAndSend("/system", ctiMsg);
            }
        });
    }
}
