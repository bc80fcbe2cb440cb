/*
 * A single read that returns the list of surplus entities.
 */
package com.obroro.cti.api.services;

import com.obroro.cti.database.asterisk.entities.JSurplus;

import java.util.List;

public interface ISurplusService {
    List<JSurplus> readSurplus();
}
