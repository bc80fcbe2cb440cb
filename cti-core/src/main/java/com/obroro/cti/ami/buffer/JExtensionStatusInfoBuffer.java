package com.obroro.cti.ami.buffer;

import org.asteriskjava.manager.event.NewExtenEvent;

import org.springframework.stereotype.Component;

/**
 * NewExten events waiting for their channel lookup.
 */
@Component
public class JExtensionStatusInfoBuffer extends JBuffer<NewExtenEvent> {
}
