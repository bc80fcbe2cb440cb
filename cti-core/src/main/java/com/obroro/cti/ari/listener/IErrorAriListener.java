/*
 * Callback contract through which JAsteriskAri reports errors as JCtiMsg objects.
 */
package com.obroro.cti.ari.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface IErrorAriListener extends EventListener {
	
	public void onError(JCtiMsg ctiMsg);
	
}
