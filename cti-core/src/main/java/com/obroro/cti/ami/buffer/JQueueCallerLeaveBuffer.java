package com.obroro.cti.ami.buffer;

import org.asteriskjava.manager.event.QueueCallerLeaveEvent;

import org.springframework.stereotype.Component;

/**
 * QueueCallerLeave events waiting for their channel lookup.
 */
@Component
public class JQueueCallerLeaveBuffer extends JBuffer<QueueCallerLeaveEvent> {
}
