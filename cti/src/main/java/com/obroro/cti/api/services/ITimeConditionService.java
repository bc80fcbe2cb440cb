/*
 * A single read that returns every time condition.
 */
package com.obroro.cti.api.services;

import com.obroro.cti.database.asterisk.entities.JTimeCondition;

import java.util.List;

public interface ITimeConditionService {
    List<JTimeCondition> readAll();
}
