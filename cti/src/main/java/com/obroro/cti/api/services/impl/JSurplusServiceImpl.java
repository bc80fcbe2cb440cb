/*
 * Returns surplus rows exactly as ISurplusRepository.findSurplus produces them; the query lives in
 * the repository.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.services.ISurplusService;
import com.obroro.cti.database.asterisk.entities.JSurplus;
import com.obroro.cti.database.asterisk.repositories.ISurplusRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JSurplusServiceImpl implements ISurplusService {
    @Autowired
    private ISurplusRepository surplusRepository;

    @Override
    public List<JSurplus> readSurplus() {
        return surplusRepository.findSurplus();
    }
}
