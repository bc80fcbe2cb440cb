/*
 * Callback contract that passes one extension string to onDndTimeOutEvent.
 */
package com.obroro.cti.dnd.listener;

import java.util.EventListener;

public interface IDndTimeOutListener extends EventListener 
{
	public void onDndTimeOutEvent(String extension);
}
