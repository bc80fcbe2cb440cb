/*
 * An empty abstract base that adds nothing, so subclasses must still implement onEvent.
 */
package com.obroro.cti.queue.listener.impl;

import com.obroro.cti.queue.listener.IQueueCountersInfoListener;

public abstract class JQueueCountersInfoListener implements IQueueCountersInfoListener {
}
