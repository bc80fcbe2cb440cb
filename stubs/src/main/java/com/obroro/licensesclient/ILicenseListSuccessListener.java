package com.obroro.licensesclient;

import com.obroro.licensesclient.entity.JLicense;

import java.util.List;

/**
 * STAND-IN: receives the licences of a successful verification (the stand-in never has one).
 */
public interface ILicenseListSuccessListener {
    void onSuccess(List<JLicense> licenseList);
}
