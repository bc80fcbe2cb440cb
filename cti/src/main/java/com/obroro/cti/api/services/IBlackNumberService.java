/*
 * Blacklist operations: read the entries for a number, save an entry, and delete one, each write
 * reporting a StatusUpdate.
 */
package com.obroro.cti.api.services;

import com.obroro.cti.api.enums.StatusUpdate;
import com.obroro.cti.commons.pojo.JBlackNumber;

import java.util.List;

public interface IBlackNumberService {
    List<JBlackNumber> read(String number);
    StatusUpdate save(JBlackNumber blackNumber);
    StatusUpdate delete(String number);
}
