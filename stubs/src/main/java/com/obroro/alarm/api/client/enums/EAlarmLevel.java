package com.obroro.alarm.api.client.enums;

/**
 * STAND-IN: the level of an alarm.
 */
public enum EAlarmLevel {
    HIGH
}
