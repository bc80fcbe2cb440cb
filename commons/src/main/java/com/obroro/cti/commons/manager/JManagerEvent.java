package com.obroro.cti.commons.manager;

/**
 * An event raised for one client request, named by its handler (the client's session id).
 */
public abstract class JManagerEvent {

    private final String handler;

    protected JManagerEvent(String handler) {
        this.handler = handler;
    }

    public String getHandler() {
        return handler;
    }
}
