/*
 * Outcome of a write: applied, no matching entry found, or left unchanged.
 */
package com.obroro.cti.api.enums;

public enum StatusUpdate {
    OK,
    NOT_FOUND,
    NOT_UPDATE
}
