/*
 * Abstract base that leaves all three queue callbacks for subclasses to implement.
 */
package com.obroro.cti.ami.listener.impl;

import com.obroro.cti.ami.listener.IQueueAmiListener;

public abstract class JQueueAmiListener implements IQueueAmiListener {
	
	
}
