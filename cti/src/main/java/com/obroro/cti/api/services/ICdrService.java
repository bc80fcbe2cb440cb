/*
 * Call-record operations: read the stored call statistics, and request a call's status from a DTO.
 */
package com.obroro.cti.api.services;

import com.obroro.cti.api.dtos.JCdrStatusCallDto;
import com.obroro.cti.database.collector.entities.JCdrStatistics;

import java.util.List;

public interface ICdrService {
    List<JCdrStatistics> readCdrStatisticCalls();
    void requestCdrStatusCall(JCdrStatusCallDto cdrStatusCallDto);
}
