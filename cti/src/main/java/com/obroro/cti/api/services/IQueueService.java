/*
 * Queue operations: list queues, read and write do-not-disturb settings, force DND off or on for
 * one extension, and read wrap-up details.
 */
package com.obroro.cti.api.services;

import com.obroro.cti.api.dtos.JDndDto;
import com.obroro.cti.database.asterisk.entities.JQueue;
import com.obroro.cti.database.asterisk.entities.JQueueDetail;

import java.util.List;

public interface IQueueService {
    List<JQueue> readAll();
    void setDnd(JDndDto dndDto);
    JDndDto getDnd();
    void forceDisableDnd(String extension);
    void forceEnableDnd(String extension);
    List<JQueueDetail> readWrapUp();
}
