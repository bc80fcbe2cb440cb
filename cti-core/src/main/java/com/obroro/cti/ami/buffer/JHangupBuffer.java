package com.obroro.cti.ami.buffer;

import org.asteriskjava.manager.event.HangupEvent;

import org.springframework.stereotype.Component;

/**
 * Hangup events waiting for the customer lookup.
 */
@Component
public class JHangupBuffer extends JBuffer<HangupEvent> {
}
