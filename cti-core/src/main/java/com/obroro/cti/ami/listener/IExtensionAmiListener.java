/*
 * Callback contract for receiving extension messages as JCtiMsg objects.
 */
package com.obroro.cti.ami.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface IExtensionAmiListener extends EventListener {
	
	public void onExtension(JCtiMsg ctiMsg);

}
