/*
 * Passes push-token register and unregister requests, as raw HashMaps, straight to JPushControl
 * without reading their contents.
 */
package com.obroro.cti.api.services.impl;

import com.obroro.cti.api.services.IPushService;
import com.obroro.cti.push.JPushControl;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPushServiceImpl implements IPushService {
    @Autowired
    private JPushControl pushControl;

    @Override
    public void registerToken(HashMap pushRegisterMap) {
        pushControl.registerToken(pushRegisterMap);
    }

    @Override
    public void unregisterToken(HashMap pushUnregisterMap) {
        pushControl.unregisterToken(pushUnregisterMap);
    }
}
