package com.obroro.cti.commons.action;

import java.util.Map;

/**
 * Asks a phone to answer: parsed by Gson from the client's message.
 */
public class JAnswerAction {

    private String channel;
    private String extension;
    private Map<String, String> variables;

    public String getChannel() {
        return channel;
    }

    public String getExtension() {
        return extension;
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
