package com.obroro.cti.api.client.model;

/**
 * One element of the ARI endpoint list, for example resource "101" in state "online".
 */
public class JEndpoint {

    private String resource;
    private String state;

    public String getResource() {
        return resource;
    }

    public String getState() {
        return state;
    }
}
