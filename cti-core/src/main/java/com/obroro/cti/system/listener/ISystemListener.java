/*
 * Callback that JSystemControl invokes with each MSG_ANSWER message it builds.
 */
package com.obroro.cti.system.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface ISystemListener extends EventListener {

  void onEvent(JCtiMsg event);
}
