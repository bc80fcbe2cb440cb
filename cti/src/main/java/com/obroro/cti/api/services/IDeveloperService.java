/*
 * Sets and reads one boolean developer-mode flag.
 */
package com.obroro.cti.api.services;

public interface IDeveloperService {
    void setStatus(boolean developerMode);
    boolean getStatus();
}
