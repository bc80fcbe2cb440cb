/*
 * Callback contract that receives one CTI message for each queue counters event.
 */
package com.obroro.cti.queue.listener;

import com.obroro.cti.commons.dto.JCtiMsg;

import java.util.EventListener;

public interface IQueueCountersInfoListener extends EventListener {

  void onEvent(JCtiMsg event);
}
