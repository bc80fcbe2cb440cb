/*
 * Two check states an extension can be in: checked in or checked out.
 */
package com.obroro.cti.api.enums;

public enum EExtensionStatus {
    CHECK_IN,
    CHECK_OUT
}
