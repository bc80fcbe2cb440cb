package com.obroro.licensesclient;

/**
 * STAND-IN: receives the reason a verification was refused.
 */
public interface ILicenseFailureListener {
    void onFailure(String reason);
}
