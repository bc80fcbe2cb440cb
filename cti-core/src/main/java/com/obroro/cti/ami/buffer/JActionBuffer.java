package com.obroro.cti.ami.buffer;

import org.asteriskjava.manager.action.ManagerAction;

import org.springframework.stereotype.Component;

/**
 * AMI actions waiting to be sent.
 */
@Component
public class JActionBuffer extends JBuffer<ManagerAction> {
}
