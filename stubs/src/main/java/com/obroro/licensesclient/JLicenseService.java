package com.obroro.licensesclient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the licence server's verification: it always refuses. The first verification runs
 * soon after start and then again on every period; each one calls the failure listener with the
 * reason, never the success listener.
 */
public class JLicenseService {

    private static final long FIRST_VERIFICATION_SECONDS = 5;
    private static final long VERIFICATION_PERIOD_SECONDS = 30;

    private final String product;

    JLicenseService(String product) {
        this.product = product;
    }

    public String getSerial() {
        return product;
    }

    public void scheduleVerification(ILicenseListSuccessListener successListener, ILicenseFailureListener failureListener) {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "license-verification");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleAtFixedRate(
                () -> failureListener.onFailure("The license server refused the verification of " + product),
                FIRST_VERIFICATION_SECONDS, VERIFICATION_PERIOD_SECONDS, TimeUnit.SECONDS);
    }
}
