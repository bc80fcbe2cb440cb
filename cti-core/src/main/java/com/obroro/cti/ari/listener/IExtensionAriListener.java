/*
 * Callback contract through which JAsteriskAri delivers extension status lists.
 */
package com.obroro.cti.ari.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface IExtensionAriListener extends EventListener {
	
	public void onExtension(JCtiMsg ctiMsg);

}
