package com.obroro.licensesclient;

/**
 * STAND-IN for the licence server's client library, which cannot be had here. Every service it
 * hands out stands for a licence server that always refuses.
 */
public class JLicenseAPI {

    public JLicenseService getLicenseService(String product) {
        return new JLicenseService(product);
    }
}
