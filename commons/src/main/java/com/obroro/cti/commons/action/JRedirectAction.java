/*
 * Holds a redirect request as Gson fills it from the client's JSON; with getters only and no
 * setters, its values come from parsing, and any field absent from the message stays null.
 */
package com.obroro.cti.commons.action;

/**
 * Sends a channel to a third-party IVR: parsed by Gson from the client's message.
 */
public class JRedirectAction {

    private String channel;
    private String type;
    private String user;
    private String source;
    private String callerIdNum;
    private String callerIdName;
    private String hash;
    /**
     * extension and context give the dialplan target, as in the tests where exten 700 and context
     * ivr appear on the resulting Redirect action.
     */
    private String extension;
    private String context;

    public String getChannel() {
        return channel;
    }

    public String getType() {
        return type;
    }

    public String getUser() {
        return user;
    }

    public String getSource() {
        return source;
    }

    public String getCallerIdNum() {
        return callerIdNum;
    }

    public String getCallerIdName() {
        return callerIdName;
    }

    public String getHash() {
        return hash;
    }

    public String getExtension() {
        return extension;
    }

    public String getContext() {
        return context;
    }
}
