/*
 * Registers and unregisters push tokens described by untyped HashMaps.
 */
package com.obroro.cti.api.services;

import java.util.HashMap;

public interface IPushService {
    void registerToken(HashMap pushRegisterMap);
    void unregisterToken(HashMap pushUnregisterMap);
}
