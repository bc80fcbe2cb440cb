/*
 * Reads call statistics through the collector database's ICdrRepository. Call-status requests go
 * to JCdrControl, wrapped in a JCtiMsg of type MSG_CDR_CALL_STATUS_ACTION that carries the DTO.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.dtos.JCdrStatusCallDto;
import com.obroro.cti.api.services.ICdrService;
import com.obroro.cti.cdr.JCdrControl;
import com.obroro.cti.commons.dto.JCtiMsg;
import com.obroro.cti.commons.enumerator.ECtiMsgType;
import com.obroro.cti.database.collector.entities.JCdrStatistics;
import com.obroro.cti.database.collector.repositories.ICdrRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JCdrServiceImpl implements ICdrService {
    @Autowired
    private ICdrRepository cdrRepository;

    @Autowired
    private JCdrControl cdrControl;

    @Override
    public List<JCdrStatistics> readCdrStatisticCalls() { return cdrRepository.findStatisticCalls(); }

    @Override
    public void requestCdrStatusCall(JCdrStatusCallDto cdrStatusCallDto) {
        // Only posts the message and returns; any status result comes later from JCdrControl, not
        // from this method.
        cdrControl.postCtiMsg(new JCtiMsg(ECtiMsgType.MSG_CDR_CALL_STATUS_ACTION, null, cdrStatusCallDto));
    }
}
