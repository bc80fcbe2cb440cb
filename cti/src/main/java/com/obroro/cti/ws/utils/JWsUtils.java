/*
 * Static helpers for the WebSocket layer: one builds STOMP MESSAGE headers bound to a session, the
 * other turns JSON text into a JCtiMsg stamped with the current time, returning null instead of
 * throwing when parsing fails.
 */
package com.obroro.cti.ws.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.simp.SimpMessageType;

public class JWsUtils {

    private static final Logger log = LoggerFactory.getLogger(JWsUtils.class);

    public static MessageHeaders createWsMessageHeaders(String sessionId) {
        SimpMessageHeaderAccessor headerAccessor = SimpMessageHeaderAccessor.create(SimpMessageType.MESSAGE);
        headerAccessor.setSessionId(sessionId);
        // Keeps the headers mutable so later code can still add or change them before the message
        // is sent.
        headerAccessor.setLeaveMutable(true);
        return headerAccessor.getMessageHeaders();
    }

    public static JCtiMsg parseStringToCtiMessage(String content) {
        JCtiMsg ctiMsg = null;

        try {
            ctiMsg = new Gson().fromJson(content, JCtiMsg.class);
            // Gson yields null for null or empty input
            if (ctiMsg != null) {
                // Stamps the time of parsing, replacing any date the JSON carried.
                ctiMsg.setDate(new Date());
            }
        } catch (JsonSyntaxException e) {
            // The exception is swallowed, so callers get null for malformed input as well as for
            // empty input and must check for it.
            log.warn("Can't parse string to CTI message");
        }

        return ctiMsg;
    }
}
