/*
 * An empty abstract base, so subclasses still implement onEvent for answer messages.
 */
package com.obroro.cti.system.listener.impl;

import com.obroro.cti.system.listener.ISystemListener;

public abstract class JSystemListener implements ISystemListener {
}
