/*
 * Sends CTI messages to the /analyzer destination through the messaging template. The other
 * WebSocket services call it for the events they relay. At startup it also installs a listener on
 * the analyzer control, which sends that control's events to the same destination with a JSON
 * content-type header.
 */
package com.obroro.cti.ws.services;

import com.obroro.cti.analyzer.JAnalyzerControl;
import com.obroro.cti.analyzer.listener.impl.JAnalyzerListener;
import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessageSendingOperations;
import org.springframework.stereotype.Service;

@Service
public class JWsAnalyzerService {

    @Autowired
    private JAnalyzerControl analyzerControl;

    @Autowired
    private SimpMessageSendingOperations messagingTemplate;

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(JWsAnalyzerService.class);

    /**
     * @param ctiMsg Mensagem CtiMsg
     */
    public void notifyCtiMsg(JCtiMsg ctiMsg) {
        // Sent without extra headers, unlike the listener path below, so the template's converter
        // chooses the payload format.
        messagingTemplate.convertAndSend("/analyzer", ctiMsg);
    }

    /**
     * Runs once after field injection, so both injected fields are set by the time the listener is
     * installed.
     */
    @PostConstruct
    private void init() {
        analyzerControl.setAnalyzerListener(new JAnalyzerListener() {
            @Override
            public void onEvent(JCtiMsg ctiMsg) {
                Map<String, Object> headers = new HashMap<>();
                headers.put("contentType", "application/json");
                messagingTemplate.convertAndSend("/analyzer", ctiMsg, headers);
            }
        });
    }
}
