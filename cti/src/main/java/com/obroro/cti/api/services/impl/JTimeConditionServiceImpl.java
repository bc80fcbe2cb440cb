/*
 * Lists every time-condition row through the repository's findAll, with no filtering or ordering
 * added here.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.services.ITimeConditionService;
import com.obroro.cti.database.asterisk.entities.JTimeCondition;
import com.obroro.cti.database.asterisk.repositories.ITimeConditionRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JTimeConditionServiceImpl implements ITimeConditionService {
    @Autowired
    private ITimeConditionRepository timeConditionRepository;

    @Override
    public List<JTimeCondition> readAll() {
        return timeConditionRepository.findAll();
    }
}
