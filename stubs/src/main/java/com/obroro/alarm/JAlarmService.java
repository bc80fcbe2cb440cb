package com.obroro.alarm;

import com.obroro.alarm.api.client.enums.EAlarmLevel;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the alarm service, which cannot be had here: each alarm, with its details, is
 * written to the log.
 */
public class JAlarmService {

    private static final Logger log = LoggerFactory.getLogger(JAlarmService.class);

    public void sendAlarm(EAlarmLevel level, String source, String message, Map<String, String> details) {
        log.warn("ALARM {} from {}: {} {}", level, source, message, details);
    }
}
