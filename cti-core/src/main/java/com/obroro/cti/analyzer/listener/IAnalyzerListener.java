/*
 * Callback contract through which JAnalyzerControl hands each message to onEvent.
 */
package com.obroro.cti.analyzer.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface IAnalyzerListener extends EventListener {
	
	public void onEvent(JCtiMsg ctiMsg);

}
