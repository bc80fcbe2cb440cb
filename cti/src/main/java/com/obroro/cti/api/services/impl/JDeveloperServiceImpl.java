/*
 * Exposes the developer-mode flag. Both get and set go to JDeveloperControl, which holds the
 * value, so all callers share one state.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.services.IDeveloperService;
import com.obroro.cti.developer.JDeveloperControl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JDeveloperServiceImpl implements IDeveloperService {
    @Autowired
    private JDeveloperControl developerControl;

    @Override
    public boolean getStatus() {
        return developerControl.getStatus();
    }

    @Override
    public void setStatus(boolean developerMode) {
        developerControl.setStatus(developerMode);
    }
}
