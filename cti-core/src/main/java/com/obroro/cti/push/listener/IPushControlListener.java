/*
 * Callback contract through which the push logic gets Asterisk device state changes and database
 * get responses; JPushControl implements it.
 */
package com.obroro.cti.push.listener;

import java.util.EventListener;

import org.asteriskjava.manager.event.DbGetResponseEvent;
import org.asteriskjava.manager.event.DeviceStateChangeEvent;

public interface IPushControlListener extends EventListener {
	public void onDeviceStateChangeEvent(DeviceStateChangeEvent deviceStateChangeEvent);
	public void onDbGetResponseEvent(DbGetResponseEvent dbGetResponseEvent);
}
