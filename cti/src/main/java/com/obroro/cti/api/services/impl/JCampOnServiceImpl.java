/*
 * Refreshes the active camp-on state by passing the call straight to
 * JCampOnControl.updateCampOnActive.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.services.ICampOnService;
import com.obroro.cti.campon.JCampOnControl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JCampOnServiceImpl implements ICampOnService {
    @Autowired
    private JCampOnControl campOnControl;

    @Override
    public void updateCampOn() {
        campOnControl.updateCampOnActive();
    }
}
