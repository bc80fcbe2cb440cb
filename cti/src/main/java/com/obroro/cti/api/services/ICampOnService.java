/*
 * A single operation that refreshes the active camp-on state.
 */
package com.obroro.cti.api.services;

public interface ICampOnService {
    void updateCampOn();
}
