/*
 * Callback contract that hands a DND listener one application-level JCtiMsg.
 */
package com.obroro.cti.dnd.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface IDndListener extends EventListener {
	public void onEvent(JCtiMsg jCtiMsg);
}
