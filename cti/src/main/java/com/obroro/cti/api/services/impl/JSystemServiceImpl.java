/*
 * Looks up one advanced-settings value by keyword through
 * IAdvancedSettingsRepository.findByKeyword and returns it unchanged.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.services.ISystemService;
import com.obroro.cti.database.asterisk.repositories.IAdvancedSettingsRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JSystemServiceImpl implements ISystemService {
    @Autowired
    private IAdvancedSettingsRepository advancedSettingsRepository;

    @Override
    public String readValue(String keyword) {
        return advancedSettingsRepository.findByKeyword(keyword);
    }
}
