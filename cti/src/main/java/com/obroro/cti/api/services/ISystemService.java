/*
 * Returns the stored value for one settings keyword as a String.
 */
package com.obroro.cti.api.services;

public interface ISystemService {
    String readValue(String keyword);
}
